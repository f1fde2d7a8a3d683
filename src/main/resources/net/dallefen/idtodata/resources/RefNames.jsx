// 開いているドキュメントのレイヤー名、またはオブジェクトスタイル名を改行区切りで返す
// arguments[0]: "Layer" または "ObjectStyle"
var doc = app.activeDocument;
var items = (arguments[0] == "Layer") ? doc.layers : doc.objectStyles;
var names = [];
for (var i = 0; i < items.length; i++) {
    names.push(items[i].name);
}
names.join("\n");

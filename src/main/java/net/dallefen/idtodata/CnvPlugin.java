package net.dallefen.idtodata;

import java.util.List;
import java.util.Map;

/**
 * CSV変換処理インターフェース。<br>
 */
public interface CnvPlugin {

    /**
     * 渡された総合データからItem毎のデータを生成する。渡された総合データ内の任意項目、値の分析によって
     * 区分け用データを作成しその区分けデータを基準にデータを抽出する事など、独自の変換処理をここに
     * 実装する。なにも処理を行わないならそのまま渡されたMap listを返すだけでよい。
     * @param data 全Itemのデータを含む総合データ
     * @return Item毎のデータ。基本は単なるMap listのコピーだが、編集してから渡すことも可能
     */
    public List<Map<String, String>> convert(List<Map<String, String>> data);

}

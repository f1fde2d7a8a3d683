/*
 * Carries one find/change query as a name, a folder type and its XML text, and moves queries
 * between memory and the per-user Find-Change Queries folder. loadQueries finds that folder
 * through getQueryPath, reads each file that IDtoData.getQueryFiles returns from the Text, GREP
 * and Object subfolders, and turns it into an instance; save writes one back as UTF-8.
 */
package net.dallefen.idtodata;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * InDesignの検索置換クエリー（★で始まる項目名のクエリー）。SettingDataと一緒にXMLで保存される
 */
public class InDesignQuery {

    private String name = "";   //クエリー名（例：★品名_1）
    private String type = "";   //クエリーの種類（Text、GREP、Object：クエリーのフォルダ名）
    private String xml = "";    //クエリーファイルの内容

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    /**
     * @return クエリーのファイル名
     */
    public String getFileName() {
        // Inverse of the suffix removal in loadQueries, so a loaded query saved under this name
        // keeps its file name.
        return name + ".xml";
    }

    /**
     * クエリーの内容をUTF-8でファイルに保存する
     * @param file 保存先
     * @throws IOException
     */
    public void save(File file) throws IOException {
        // Missing parent folders are created first, so save can target a type subfolder that does
        // not exist yet.
        Files.createDirectories(file.toPath().getParent());
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * InDesignの検索置換クエリーのフォルダを返す（例：InDesign2025 → Version 20.0-J）
     * @param indesignName InDesignのバージョン名
     * @return Find-Change Queries フォルダ
     */
    public static Path getQueryPath(String indesignName) {
        String appData = System.getenv("APPDATA");
        // Without the APPDATA variable, the same Roaming folder is built under the user's home
        // directory.
        Path base = appData == null ? Paths.get(System.getProperty("user.home"), "AppData", "Roaming") : Paths.get(appData);
        // Every non-digit is removed before parsing, so "InDesign2025" gives 2025 and the folder
        // "Version 20.0-J" (2025 - 2005 = 20); a name with no digits leaves an empty string and
        // parseInt throws NumberFormatException.
        int year = Integer.parseInt(indesignName.replaceAll("\\D", ""));
        return base.resolve(Paths.get("Adobe", "InDesign", "Version " + (year - 2005) + ".0-J", "ja_JP", "Find-Change Queries"));
    }

    /**
     * InDesignのText、GREP、Objectフォルダにある★のクエリーを読み込む
     * @param indesignName InDesignのバージョン名
     * @return クエリーのリスト
     * @throws IOException
     */
    public static List<InDesignQuery> loadQueries(String indesignName) throws IOException {
        List<InDesignQuery> list = new ArrayList<>();
        Path qPath = getQueryPath(indesignName);
        for (String type : new String[]{"Text", "GREP", "Object"}) {
            for (File file : IDtoData.getQueryFiles(qPath.resolve(type).toFile())) {
                InDesignQuery query = new InDesignQuery();
                String nm = file.getName();
                // Cuts off four trailing characters, the length of ".xml", without checking them:
                // "★品名_1.xml" becomes "★品名_1".
                query.setName(nm.substring(0, nm.length() - ".xml".length()));
                query.setType(type);
                query.setXml(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                list.add(query);
            }
        }
        return list;
    }
}

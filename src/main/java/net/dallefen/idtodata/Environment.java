/*
 * Holds saved settings as a JavaBean: a version label that defaults to App's, and a last selected
 * data path. create reads the bean from an XML file and save writes it back, both through
 * java.beans.
 */
package net.dallefen.idtodata;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 環境変数管理クラス
 */
public class Environment {

    private String inDesignVer = App.LATEST_INDESIGN_VERSION;

    private String selectedDataPath = "";

    /**
     * @return the inDesignVer
     */
    public String getInDesignVer() {
        return inDesignVer;
    }

    /**
     * @param inDesignVer the inDesignVer to set
     */
    public void setInDesignVer(String inDesignVer) {
        this.inDesignVer = inDesignVer;
    }

    /**
     * @return the selectedDataPath
     */
    public String getSelectedDataPath() {
        return selectedDataPath;
    }

    /**
     * @param selectedDataPath the selectedDataPath to set
     */
    public void setSelectedDataPath(String selectedDataPath) {
        this.selectedDataPath = selectedDataPath;
    }

    public static Environment create(File file) throws IOException{
        // Passing this class's loader lets the decoder resolve Environment; the cast fails if the
        // file's first object is another type.
        try (XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)), null, null, Environment.class.getClassLoader())) {
            return (Environment) d.readObject();
        }
    }

    public static void save(Environment data, File file) throws IOException {
        // XMLEncoder writes only properties that differ from a freshly constructed instance, so
        // default values are left out of the file.
        try (XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)))) {
            e.writeObject(data);
        }
    }

}

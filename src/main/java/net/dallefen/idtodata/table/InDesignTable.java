/*
 * Loads a table from JSON into a TableModel and hands it to XlsxTable, which writes a spreadsheet.
 * makeTableModel binds the JSON onto the model's public fields through one shared ObjectMapper.
 * main chains the two steps and logs any IOException instead of throwing it.
 */
package net.dallefen.idtodata.table;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InDesignTable {
    private static final ObjectMapper mapper = new ObjectMapper();

    public InDesignTable() {
    }

    public static TableModel makeTableModel(File jsonFile) throws IOException {
        return mapper.readerFor(TableModel.class).readValue(jsonFile);
    }

    public static void main(String[] args) {
        try {
            TableModel tblModel = makeTableModel(new File("C:/users/someuser/desktop/table.json"));
            XlsxTable xlsTable = new XlsxTable();
            xlsTable.create(tblModel, new File("C:/users/someuser/desktop/table.xlsx"), "Sheet1");
        }
        catch (IOException ex) {
            Logger.getLogger(InDesignTable.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}

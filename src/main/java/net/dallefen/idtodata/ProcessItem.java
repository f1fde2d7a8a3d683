/*
 * Holds the processing settings for one named item. These are a full-width or half-width
 * conversion choice for each of four character classes, an ordered list of find/replace rules, a
 * number-comma flag, a list of items to add with their conditions and prefix and suffix text, and
 * a join flag with its separator. The item name is what toString returns, so a list or combo box
 * showing these objects shows the names. copy() builds an independent duplicate, including new
 * lists of copied rule objects, so a copy can be edited without changing the original.
 */
package net.dallefen.idtodata;

import java.util.ArrayList;
import java.util.List;

public class ProcessItem {

    /**
     * Starts as an empty string, not null, so toString gives an empty label for a new item.
     */
    private String itemName = "";
    /**
     * Each character-class setting below takes one of these three values: leave as is, convert to
     * half-width, or convert to full-width.
     */
    public enum Replace {
        置換しない,
        半角に置換する,
        全角に置換する
    }
    
    //数字・カナ・英字・記号の全角⇔半角置換
    private Replace NumberRep = Replace.置換しない;
    /**
     * All four classes default to no conversion.
     */
    private Replace KanaRep = Replace.置換しない;
    private Replace LetterRep = Replace.置換しない;
    private Replace SymbolRep = Replace.置換しない;
    
    
    //項目値の置換
    public static class RepItem {
        private String find;
        private String replace;
        
        //正規表現使用ステータス
        private boolean regex;

        public String getFind() {
            return find;
        }

        public void setFind(String find) {
            this.find = find;
        }

        public boolean isRegex() {
            return regex;
        }

        public void setRegex(boolean regex) {
            this.regex = regex;
        }

        public String getReplace() {
            return replace;
        }

        public void setReplace(String replace) {
            this.replace = replace;
        }
        
        /**
         * Returns a new rule with the same find, replace and regex values. Sharing the Strings is
         * fine because they are immutable.
         */
        public RepItem copy() {
            RepItem repItem = new RepItem();
            repItem.setFind(find);
            repItem.setReplace(replace);
            repItem.setRegex(regex);
            
            return repItem;
        }
    }
    /**
     * The getter returns this live list, so rules added through getRepList change this item
     * directly.
     */
    private List<RepItem> repList = new ArrayList<>();
    //ナンバーカンマ
    private boolean numComma ;
    
    //項目の追加
    public static class AddItem {
        private String itemName;
        private String itemValue;
        
        //条件
        private String cond;
        /**
         * cond and condCon are stored as given, with no checks here.
         */
        private String condCon;
        
        //追加データ制御
        private String preAdd;
        private String sufAdd;

        public String getCond() {
            return cond;
        }

        public void setCond(String cond) {
            this.cond = cond;
        }

        public String getCondCon() {
            return condCon;
        }

        public void setCondCon(String condCon) {
            this.condCon = condCon;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemValue() {
            return itemValue;
        }

        public void setItemValue(String itemValue) {
            this.itemValue = itemValue;
        }

        public String getPreAdd() {
            return preAdd;
        }

        public void setPreAdd(String preAdd) {
            this.preAdd = preAdd;
        }

        public String getSufAdd() {
            return sufAdd;
        }

        public void setSufAdd(String sufAdd) {
            this.sufAdd = sufAdd;
        }

        /**
         * Copies all six fields into a new AddItem, so changing the copy leaves the original
         * alone.
         */
        public AddItem copy() {
            AddItem addItem = new AddItem();
            addItem.setItemName(itemName);
            addItem.setItemValue(itemValue);
            addItem.setCond(cond);
            addItem.setCondCon(condCon);
            addItem.setPreAdd(preAdd);
            addItem.setSufAdd(sufAdd);
            
            return addItem;
        }
    }
    private List<AddItem> addList = new ArrayList<>();
    

     
    //値を結合するステータス
    private boolean itemJoin ;
    /**
     * Unlike itemName, joinStr starts as null until it is set.
     */
    private String joinStr;

    
    /******************************************************************************
                    getter / setter
    ******************************************************************************/
    public Replace getKanaRep() {
        return KanaRep;
    }

    public void setKanaRep(Replace KanaRep) {
        this.KanaRep = KanaRep;
    }

    public Replace getLetterRep() {
        return LetterRep;
    }

    public void setLetterRep(Replace LetterRep) {
        this.LetterRep = LetterRep;
    }

    public Replace getNumberRep() {
        return NumberRep;
    }

    public void setNumberRep(Replace NumberRep) {
        this.NumberRep = NumberRep;
    }

    public Replace getSymbolRep() {
        return SymbolRep;
    }

    public void setSymbolRep(Replace SymbolRep) {
        this.SymbolRep = SymbolRep;
    }

    public boolean isNumComma() {
        return numComma;
    }

    public void setNumComma(boolean numComma) {
        this.numComma = numComma;
    }

    public List<AddItem> getAddList() {
        return addList;
    }

    /**
     * Keeps the caller's list itself, without copying it, so later changes to that list show here.
     * copy() relies on this by passing in newly built lists.
     */
    public void setAddList(List<AddItem> addList) {
        this.addList = addList;
    }

    public boolean isItemJoin() {
        return itemJoin;
    }

    public void setItemJoin(boolean itemJoin) {
        this.itemJoin = itemJoin;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getJoinStr() {
        return joinStr;
    }

    public void setJoinStr(String joinStr) {
        this.joinStr = joinStr;
    }

    public List<RepItem> getRepList() {
        return repList;
    }

    public void setRepList(List<RepItem> repList) {
        this.repList = repList;
    }
    
    
    /******************************************************************************
                    toString / copy
    ******************************************************************************/
    @Override
    public String toString() {
        // Can return null if setItemName(null) was called.
        return getItemName();
    }
    
    public ProcessItem copy() {
        ProcessItem pi = new ProcessItem();
        pi.setItemName(itemName);
        // Enum constants are singletons, so the copy can share them.
        pi.setNumberRep(NumberRep);
        pi.setKanaRep(KanaRep);
        pi.setLetterRep(LetterRep);
        pi.setSymbolRep(SymbolRep);
        
        // The lists are rebuilt, not shared, so that adding or removing rules on the copy does not
        // change this item.
        List<RepItem> repCopyList = new ArrayList<>();
        for (RepItem repItem : repList) {
            repCopyList.add(repItem.copy());
        }
        pi.setRepList(repCopyList);
        
        pi.setNumComma(numComma);
        
        List<AddItem> addCopyList = new ArrayList<>();
        for (AddItem addItem : addList) {
            addCopyList.add(addItem.copy());
        }
        pi.setAddList(addCopyList);
        
        pi.setItemJoin(itemJoin);
        pi.setJoinStr(joinStr);
        
        return pi;
    }
}

/*
 * A modal Swing dialog for editing a processing item: edit loads a copy of the given item into the
 * form through setProcessItem, shows the dialog, and returns that copy only after OK has written
 * the form back into it through getProcessItem. The working copy in processItem is the only item
 * the dialog writes to, so the caller's item keeps its values even after OK, and result stays null
 * unless OK is pressed. Two tables hold the replacement rules (find, replace, regex) and the
 * added-text rules (six columns); both are filled and read back by fixed column indexes that must
 * agree in both directions. Every way of closing disposes the dialog, which triggers a session
 * save in formWindowClosed.
 */
package net.dallefen.idtodata;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * 処理項目の編集ダイアログ。渡された処理項目のコピーを編集し、OKのときだけそのコピーを返す
 */
public class ProcessItemJDialog extends JDialog {

    /**
     * 追加テキストの条件。IDtoData.createDataServiceが判定する文字列と、条件なし
     */
    private static final String[] CONDS = new String[]{"なし", "と等しい", "と等しくない", "を含む", "を含まない",
        "で始まる", "で始まらない", "で終わる", "で終わらない", "正規表現マッチ"};

    /**
     * 条件の接続
     */
    private static final String[] COND_CONS = new String[]{"なし", "かつ", "または"};

    /**
     * Working copy made by setProcessItem. getProcessItem writes into this same object and returns
     * it, so setProcessItem must have run first; until then the field is null.
     */
    private ProcessItem processItem;

    /**
     * Copy handed back by edit. Only the OK handler sets it; Cancel and the window's close button
     * leave it null, which edit returns as "cancelled".
     */
    private ProcessItem result;

    /**
     * initComponents has to run before the two editor lines below, because the tables and their
     * column models are created there.
     */
    public ProcessItemJDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Column 2 (cond) and column 3 (condCon) are edited by picking from the fixed lists, so
        // those cells receive exactly the strings in CONDS and COND_CONS.
        jTableAdd.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox<>(CONDS)));
        jTableAdd.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new JComboBox<>(COND_CONS)));
    }

    /**
     * 処理項目を編集する
     * @param parent 親ウィンドウ
     * @param pItem 編集する処理項目（変更されない）
     * @return 編集した処理項目のコピー。キャンセルならnull
     */
    static ProcessItem edit(java.awt.Frame parent, ProcessItem pItem) {
        // Created modal so the edit finishes before result is read on return from App.show.
        ProcessItemJDialog dlg = new ProcessItemJDialog(parent, true);
        // Fills the form before it is shown; the dialog's fields hold nothing useful until this
        // call.
        dlg.setProcessItem(pItem);
        App.show(dlg);
        return dlg.result;
    }

    /**
     * 処理項目のコピーを画面に反映する
     */
    void setProcessItem(ProcessItem pItem) {
        // pItem must be non-null. Everything the form changes lands in this copy, so pressing
        // Cancel needs no undo step.
        processItem = pItem.copy();
        // Cleared so a dialog that is loaded again cannot hand back the result of an earlier OK.
        result = null;
        jTextFieldItemName.setText(processItem.getItemName());
        // The combo models hold every ProcessItem.Replace constant, so the stored enum value is
        // found there and becomes the selection.
        jComboBoxNumberRep.setSelectedItem(processItem.getNumberRep());
        jComboBoxKanaRep.setSelectedItem(processItem.getKanaRep());
        jComboBoxLetterRep.setSelectedItem(processItem.getLetterRep());
        jComboBoxSymbolRep.setSelectedItem(processItem.getSymbolRep());
        jCheckBoxNumComma.setSelected(processItem.isNumComma());
        jCheckBoxItemJoin.setSelected(processItem.isItemJoin());
        jTextFieldJoinStr.setText(processItem.getJoinStr());
        DefaultTableModel repModel = (DefaultTableModel) jTableRep.getModel();
        // Empties the table first; without this, loading a second item would append its rows after
        // the previous item's rows.
        repModel.setRowCount(0);
        for (ProcessItem.RepItem rep : processItem.getRepList()) {
            // Column order find, replace, regex must match the String, String, Boolean column
            // classes of jTableRep and the indexes getProcessItem reads back.
            repModel.addRow(new Object[]{rep.getFind(), rep.getReplace(), rep.isRegex()});
        }
        DefaultTableModel addModel = (DefaultTableModel) jTableAdd.getModel();
        addModel.setRowCount(0);
        for (ProcessItem.AddItem add : processItem.getAddList()) {
            // Six values in the order itemName, itemValue, cond, condCon, preAdd, sufAdd;
            // getProcessItem reads them back by the same indexes 0 to 5.
            addModel.addRow(new Object[]{add.getItemName(), add.getItemValue(), add.getCond(),
                add.getCondCon(), add.getPreAdd(), add.getSufAdd()});
        }
    }

    /**
     * 画面の内容をコピーに書き込んで返す
     */
    ProcessItem getProcessItem() {
        // Commits any cell still being edited, so text typed into a cell that still has focus when
        // OK is clicked reaches the table model before it is read below.
        stopEditing(jTableRep);
        stopEditing(jTableAdd);
        processItem.setItemName(jTextFieldItemName.getText());
        processItem.setNumberRep((ProcessItem.Replace) jComboBoxNumberRep.getSelectedItem());
        processItem.setKanaRep((ProcessItem.Replace) jComboBoxKanaRep.getSelectedItem());
        processItem.setLetterRep((ProcessItem.Replace) jComboBoxLetterRep.getSelectedItem());
        processItem.setSymbolRep((ProcessItem.Replace) jComboBoxSymbolRep.getSelectedItem());
        processItem.setNumComma(jCheckBoxNumComma.isSelected());
        processItem.setItemJoin(jCheckBoxItemJoin.isSelected());
        processItem.setJoinStr(jTextFieldJoinStr.getText());
        // Both lists are rebuilt from the table rows in model order, so removed rows drop out and
        // added rows appear in the order they sit in the table.
        List<ProcessItem.RepItem> repList = new ArrayList<>();
        DefaultTableModel repModel = (DefaultTableModel) jTableRep.getModel();
        for (int i = 0; i < repModel.getRowCount(); i++) {
            ProcessItem.RepItem rep = new ProcessItem.RepItem();
            rep.setFind((String) repModel.getValueAt(i, 0));
            rep.setReplace((String) repModel.getValueAt(i, 1));
            // Safe to cast because the column class is Boolean, so the checkbox editor stores
            // Boolean values, and new rows start with false.
            rep.setRegex((Boolean) repModel.getValueAt(i, 2));
            repList.add(rep);
        }
        // Replaces the copy's list as a whole instead of editing its existing entries.
        processItem.setRepList(repList);
        List<ProcessItem.AddItem> addList = new ArrayList<>();
        DefaultTableModel addModel = (DefaultTableModel) jTableAdd.getModel();
        for (int i = 0; i < addModel.getRowCount(); i++) {
            ProcessItem.AddItem add = new ProcessItem.AddItem();
            // Every cell of jTableAdd holds a String: added rows start with strings, and both the
            // text editors and the combo editors store strings.
            add.setItemName((String) addModel.getValueAt(i, 0));
            add.setItemValue((String) addModel.getValueAt(i, 1));
            add.setCond((String) addModel.getValueAt(i, 2));
            add.setCondCon((String) addModel.getValueAt(i, 3));
            add.setPreAdd((String) addModel.getValueAt(i, 4));
            add.setSufAdd((String) addModel.getValueAt(i, 5));
            addList.add(add);
        }
        processItem.setAddList(addList);
        // Returns the working copy itself, not a new object; calling this twice writes twice into
        // the same item.
        return processItem;
    }

    /**
     * Ends editing only when a cell editor is active; getCellEditor is queried only in that case,
     * when an editor is actually present.
     */
    private static void stopEditing(JTable table) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Removes every selected row; an empty selection removes nothing.
     */
    private static void removeSelectedRows(JTable table) {
        // Editing is stopped first so that no open editor is left on a row that is about to
        // disappear.
        stopEditing(table);
        // These are view indexes passed directly to the model; the two agree as long as the table
        // has no row sorter.
        int[] rows = table.getSelectedRows();
        // Removes from the highest index down, so each removal leaves the lower indexes still to
        // be removed unchanged. With rows 1 and 3 selected, row 3 goes first and then row 1;
        // removing row 1 first would shift the old row 3 to index 2.
        for (int i = rows.length - 1; 0 <= i; i--) {
            ((DefaultTableModel) table.getModel()).removeRow(rows[i]);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelItemName = new javax.swing.JLabel();
        jTextFieldItemName = new javax.swing.JTextField();
        jLabelNumberRep = new javax.swing.JLabel();
        jComboBoxNumberRep = new javax.swing.JComboBox<>();
        jLabelKanaRep = new javax.swing.JLabel();
        jComboBoxKanaRep = new javax.swing.JComboBox<>();
        jLabelLetterRep = new javax.swing.JLabel();
        jComboBoxLetterRep = new javax.swing.JComboBox<>();
        jLabelSymbolRep = new javax.swing.JLabel();
        jComboBoxSymbolRep = new javax.swing.JComboBox<>();
        jCheckBoxNumComma = new javax.swing.JCheckBox();
        jCheckBoxItemJoin = new javax.swing.JCheckBox();
        jTextFieldJoinStr = new javax.swing.JTextField();
        jLabelRep = new javax.swing.JLabel();
        jScrollPaneRep = new javax.swing.JScrollPane();
        jTableRep = new javax.swing.JTable();
        jButtonAddRep = new javax.swing.JButton();
        jButtonRemoveRep = new javax.swing.JButton();
        jLabelAdd = new javax.swing.JLabel();
        jScrollPaneAdd = new javax.swing.JScrollPane();
        jTableAdd = new javax.swing.JTable();
        jButtonAddAdd = new javax.swing.JButton();
        jButtonRemoveAdd = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // Closing the window disposes the dialog without setting result, so edit returns null just
        // as it does for Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // All visible texts and column titles come from this bundle; a missing key makes getString
        // throw MissingResourceException while the dialog is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("net/dallefen/idtodata/resources/ProcessItemJDialog"); // NOI18N
        setTitle(bundle.getString("Form.title")); // NOI18N
        setName("ProcessItemForm"); // NOI18N
        // windowClosed fires once the dialog is disposed, and OK, Cancel and the close button all
        // dispose it, so the session save in formWindowClosed runs on every exit.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jLabelItemName.setText(bundle.getString("jLabelItemName.text")); // NOI18N
        jLabelItemName.setName("jLabelItemName"); // NOI18N

        jTextFieldItemName.setName("jTextFieldItemName"); // NOI18N

        jLabelNumberRep.setText(bundle.getString("jLabelNumberRep.text")); // NOI18N
        jLabelNumberRep.setName("jLabelNumberRep"); // NOI18N

        // Each of the four combos lists all ProcessItem.Replace constants in declaration order;
        // setProcessItem and getProcessItem depend on the items being those enum values.
        jComboBoxNumberRep.setModel(new DefaultComboBoxModel<>(ProcessItem.Replace.values()));
        jComboBoxNumberRep.setName("jComboBoxNumberRep"); // NOI18N

        jLabelKanaRep.setText(bundle.getString("jLabelKanaRep.text")); // NOI18N
        jLabelKanaRep.setName("jLabelKanaRep"); // NOI18N

        jComboBoxKanaRep.setModel(new DefaultComboBoxModel<>(ProcessItem.Replace.values()));
        jComboBoxKanaRep.setName("jComboBoxKanaRep"); // NOI18N

        jLabelLetterRep.setText(bundle.getString("jLabelLetterRep.text")); // NOI18N
        jLabelLetterRep.setName("jLabelLetterRep"); // NOI18N

        jComboBoxLetterRep.setModel(new DefaultComboBoxModel<>(ProcessItem.Replace.values()));
        jComboBoxLetterRep.setName("jComboBoxLetterRep"); // NOI18N

        jLabelSymbolRep.setText(bundle.getString("jLabelSymbolRep.text")); // NOI18N
        jLabelSymbolRep.setName("jLabelSymbolRep"); // NOI18N

        jComboBoxSymbolRep.setModel(new DefaultComboBoxModel<>(ProcessItem.Replace.values()));
        jComboBoxSymbolRep.setName("jComboBoxSymbolRep"); // NOI18N

        jCheckBoxNumComma.setText(bundle.getString("jCheckBoxNumComma.text")); // NOI18N
        jCheckBoxNumComma.setName("jCheckBoxNumComma"); // NOI18N

        jCheckBoxItemJoin.setText(bundle.getString("jCheckBoxItemJoin.text")); // NOI18N
        jCheckBoxItemJoin.setName("jCheckBoxItemJoin"); // NOI18N

        jTextFieldJoinStr.setName("jTextFieldJoinStr"); // NOI18N

        jLabelRep.setText(bundle.getString("jLabelRep.text")); // NOI18N
        jLabelRep.setName("jLabelRep"); // NOI18N

        jScrollPaneRep.setName("jScrollPaneRep"); // NOI18N

        // Replacement table with three columns; the model names find, replace, regex are shown
        // nowhere, because the header titles are overwritten from the bundle below.
        jTableRep.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "find", "replace", "regex"
            }
        ) {
            // Column classes per index: the Boolean in column 2 makes JTable draw and edit that
            // column as a checkbox.
            Class[] types = new Class [] {
                String.class, String.class, Boolean.class
            };

            // columnIndex runs from 0 to 2 here, one entry for each column in types.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        jTableRep.setName("jTableRep"); // NOI18N
        jScrollPaneRep.setViewportView(jTableRep);
        // Header values are set on the column model, so the localized titles change only what is
        // displayed, not the model's column names.
        jTableRep.getColumnModel().getColumn(0).setHeaderValue(bundle.getString("jTableRep.columnModel.title0")); // NOI18N
        jTableRep.getColumnModel().getColumn(1).setHeaderValue(bundle.getString("jTableRep.columnModel.title1")); // NOI18N
        jTableRep.getColumnModel().getColumn(2).setHeaderValue(bundle.getString("jTableRep.columnModel.title2")); // NOI18N

        jButtonAddRep.setText(bundle.getString("jButtonAddRep.text")); // NOI18N
        jButtonAddRep.setName("jButtonAddRep"); // NOI18N
        jButtonAddRep.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddRepActionPerformed(evt);
            }
        });

        jButtonRemoveRep.setText(bundle.getString("jButtonRemoveRep.text")); // NOI18N
        jButtonRemoveRep.setName("jButtonRemoveRep"); // NOI18N
        jButtonRemoveRep.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveRepActionPerformed(evt);
            }
        });

        jLabelAdd.setText(bundle.getString("jLabelAdd.text")); // NOI18N
        jLabelAdd.setName("jLabelAdd"); // NOI18N

        jScrollPaneAdd.setName("jScrollPaneAdd"); // NOI18N

        // No column class override here, so all six columns edit as plain text, except columns 2
        // and 3, which get the combo editors set in the constructor.
        jTableAdd.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "itemName", "itemValue", "cond", "condCon", "preAdd", "sufAdd"
            }
        ));
        jTableAdd.setName("jTableAdd"); // NOI18N
        jScrollPaneAdd.setViewportView(jTableAdd);
        jTableAdd.getColumnModel().getColumn(0).setHeaderValue(bundle.getString("jTableAdd.columnModel.title0")); // NOI18N
        jTableAdd.getColumnModel().getColumn(1).setHeaderValue(bundle.getString("jTableAdd.columnModel.title1")); // NOI18N
        jTableAdd.getColumnModel().getColumn(2).setHeaderValue(bundle.getString("jTableAdd.columnModel.title2")); // NOI18N
        jTableAdd.getColumnModel().getColumn(3).setHeaderValue(bundle.getString("jTableAdd.columnModel.title3")); // NOI18N
        jTableAdd.getColumnModel().getColumn(4).setHeaderValue(bundle.getString("jTableAdd.columnModel.title4")); // NOI18N
        jTableAdd.getColumnModel().getColumn(5).setHeaderValue(bundle.getString("jTableAdd.columnModel.title5")); // NOI18N

        jButtonAddAdd.setText(bundle.getString("jButtonAddAdd.text")); // NOI18N
        jButtonAddAdd.setName("jButtonAddAdd"); // NOI18N
        jButtonAddAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddAddActionPerformed(evt);
            }
        });

        jButtonRemoveAdd.setText(bundle.getString("jButtonRemoveAdd.text")); // NOI18N
        jButtonRemoveAdd.setName("jButtonRemoveAdd"); // NOI18N
        jButtonRemoveAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveAddActionPerformed(evt);
            }
        });

        jButtonOK.setText(bundle.getString("jButtonOK.text")); // NOI18N
        jButtonOK.setName("jButtonOK"); // NOI18N
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText(bundle.getString("jButtonCancel.text")); // NOI18N
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        // The layout stacks the name row, the four Replace combos, the two checkboxes, each table
        // beside its add and remove buttons, and OK and Cancel at the bottom right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelItemName)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldItemName, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelNumberRep)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxNumberRep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelKanaRep)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxKanaRep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelLetterRep)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxLetterRep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelSymbolRep)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxSymbolRep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jCheckBoxNumComma)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBoxItemJoin)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldJoinStr, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabelRep)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPaneRep, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonAddRep)
                            .addComponent(jButtonRemoveRep)))
                    .addComponent(jLabelAdd)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPaneAdd, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonAddAdd)
                            .addComponent(jButtonRemoveAdd)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );

        // The four row buttons share one width, so add and remove line up beside both tables.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonAddAdd, jButtonAddRep, jButtonRemoveAdd, jButtonRemoveRep});

        // OK and Cancel are given the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jButtonCancel, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelItemName)
                    .addComponent(jTextFieldItemName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelNumberRep)
                    .addComponent(jComboBoxNumberRep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelKanaRep)
                    .addComponent(jComboBoxKanaRep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelLetterRep)
                    .addComponent(jComboBoxLetterRep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelSymbolRep)
                    .addComponent(jComboBoxSymbolRep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxNumComma)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxItemJoin)
                    .addComponent(jTextFieldJoinStr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelRep)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneRep, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAddRep)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveRep)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelAdd)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneAdd, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAddAdd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveAdd)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        // Sizes the dialog from the preferred sizes, among them the 560 by 100 preferred size of
        // each table's scroll pane.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A new replacement row starts with empty strings and false; the Boolean false keeps the regex
     * cast in getProcessItem non-null for untouched rows.
     */
    private void jButtonAddRepActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddRepActionPerformed
        ((DefaultTableModel) jTableRep.getModel()).addRow(new Object[]{"", "", false});
    }//GEN-LAST:event_jButtonAddRepActionPerformed

    /**
     * Deletes the selected replacement rows, going through removeSelectedRows so editing is
     * stopped first.
     */
    private void jButtonRemoveRepActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveRepActionPerformed
        removeSelectedRows(jTableRep);
    }//GEN-LAST:event_jButtonRemoveRepActionPerformed

    /**
     * New added-text rows start with なし, the first entry of both CONDS and COND_CONS, so each
     * combo editor opens on a value from its own list.
     */
    private void jButtonAddAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddAddActionPerformed
        ((DefaultTableModel) jTableAdd.getModel()).addRow(new Object[]{"", "", "なし", "なし", "", ""});
    }//GEN-LAST:event_jButtonAddAddActionPerformed

    /**
     * Deletes the selected added-text rows in the same way.
     */
    private void jButtonRemoveAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveAddActionPerformed
        removeSelectedRows(jTableAdd);
    }//GEN-LAST:event_jButtonRemoveAddActionPerformed

    /**
     * result is set before dispose, so it already holds the edited copy when windowClosed fires
     * and when edit reads it.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        result = getProcessItem();
        dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Only disposes; result keeps the null that setProcessItem left in it.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Runs for every way the dialog closes, after dispose.
     */
    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        try {
            //データ保存
            App.SESSION_STOREGE.save(this);
        } catch (IOException ex) {
            // A failed save is only logged, with no message text, and not rethrown, so the dialog
            // still closes and edit still returns its result.
            Logger.getLogger(ProcessItemJDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_formWindowClosed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddAdd;
    private javax.swing.JButton jButtonAddRep;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonRemoveAdd;
    private javax.swing.JButton jButtonRemoveRep;
    private javax.swing.JCheckBox jCheckBoxItemJoin;
    private javax.swing.JCheckBox jCheckBoxNumComma;
    /**
     * Typed to ProcessItem.Replace to match the enum models; getSelectedItem still returns Object,
     * hence the casts in getProcessItem.
     */
    private javax.swing.JComboBox<ProcessItem.Replace> jComboBoxKanaRep;
    private javax.swing.JComboBox<ProcessItem.Replace> jComboBoxLetterRep;
    private javax.swing.JComboBox<ProcessItem.Replace> jComboBoxNumberRep;
    private javax.swing.JComboBox<ProcessItem.Replace> jComboBoxSymbolRep;
    private javax.swing.JLabel jLabelAdd;
    private javax.swing.JLabel jLabelItemName;
    private javax.swing.JLabel jLabelKanaRep;
    private javax.swing.JLabel jLabelLetterRep;
    private javax.swing.JLabel jLabelNumberRep;
    private javax.swing.JLabel jLabelRep;
    private javax.swing.JLabel jLabelSymbolRep;
    private javax.swing.JScrollPane jScrollPaneAdd;
    private javax.swing.JScrollPane jScrollPaneRep;
    private javax.swing.JTable jTableAdd;
    private javax.swing.JTable jTableRep;
    private javax.swing.JTextField jTextFieldItemName;
    private javax.swing.JTextField jTextFieldJoinStr;
    // End of variables declaration//GEN-END:variables
}

/*
 * Tests ItemService.convertText, which builds output text from an item value by width conversion
 * per character class, ordered replacements, comma insertion and conditional added text. It also
 * tests how CondAddText mixes AND and OR. Each width test starts from MIXED and turns on one class
 * at a time, so a change outside that class fails. convert passes an empty row, so only conditions
 * on the value itself can match.
 */
package net.dallefen.idtodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * 項目値の変換規則（全角⇔半角、置換、カンマ、条件付き追加テキスト）のテスト
 */
public class ItemServiceTest {

    /**
     * Each class appears in narrow and wide form: 1/１, A/ａ, !/＃, and half-width ｶﾞﾊﾟｱ with
     * full-width ガパア.
     */
    private static final String MIXED = "1１Aａ!＃ｶﾞﾊﾟｱガパア";

    private static String convert(ItemService sv, String value) {
        return sv.convertText(value, new HashMap<String, String>());
    }

    @Test
    public void eachWidthClassIsConvertedAloneToWide() {
        ItemService sv = new ItemService("x");
        sv.setDigit(ItemService.ConvertNW.WIDE);
        assertEquals("１１Aａ!＃ｶﾞﾊﾟｱガパア", convert(sv, MIXED));
        sv = new ItemService("x");
        sv.setAlphabet(ItemService.ConvertNW.WIDE);
        assertEquals("1１Ａａ!＃ｶﾞﾊﾟｱガパア", convert(sv, MIXED));
        sv = new ItemService("x");
        sv.setSymbol(ItemService.ConvertNW.WIDE);
        assertEquals("1１Aａ！＃ｶﾞﾊﾟｱガパア", convert(sv, MIXED));
        sv = new ItemService("x");
        sv.setKana(ItemService.ConvertNW.WIDE);
        // Half-width ｶﾞ and ﾊﾟ are two characters each and must fold with their marks into single
        // ガ and パ.
        assertEquals("1１Aａ!＃ガパアガパア", convert(sv, MIXED));
    }

    @Test
    public void eachWidthClassIsConvertedAloneToNarrow() {
        ItemService sv = new ItemService("x");
        sv.setDigit(ItemService.ConvertNW.NARROW);
        assertEquals("11Aａ!＃ｶﾞﾊﾟｱガパア", convert(sv, MIXED));
        sv = new ItemService("x");
        sv.setAlphabet(ItemService.ConvertNW.NARROW);
        assertEquals("1１Aa!＃ｶﾞﾊﾟｱガパア", convert(sv, MIXED));
        sv = new ItemService("x");
        sv.setSymbol(ItemService.ConvertNW.NARROW);
        assertEquals("1１Aａ!#ｶﾞﾊﾟｱガパア", convert(sv, MIXED));
        sv = new ItemService("x");
        sv.setKana(ItemService.ConvertNW.NARROW);
        // Narrowing splits ガ and パ back into base kana plus a separate mark.
        assertEquals("1１Aａ!＃ｶﾞﾊﾟｱｶﾞﾊﾟｱ", convert(sv, MIXED));
    }

    @Test
    public void replacementsRunInOrderAsRegexOrLiteral() {
        ItemService sv = new ItemService("x");
        // Replacements run in the order added: 12.50円 becomes N.N円, then the literal . becomes 。.
        // As a regex, . would match every character.
        sv.addReplace("\\d+", "N", true);
        sv.addReplace(".", "。", false);
        assertEquals("N。N円", convert(sv, "12.50円"));
    }

    @Test
    public void commasGoIntoHalfWidthRunsOfFourDigitsOrMoreBeforeTheDecimalPoint() {
        ItemService sv = new ItemService("x");
        sv.setCommaInsert(true);
        // 123 has too few digits, 1234 gets one comma, only the integer part of 1234567.8901 is
        // grouped, and full-width digits are left alone.
        assertEquals("123 1,234 1,234,567.8901 １２３４", convert(sv, "123 1234 1234567.8901 １２３４"));
    }

    @Test
    public void conditionalTextsAreAddedInOrderWhenTheirConditionsMatch() {
        ItemService sv = new ItemService("x");
        // Trace for 値 with 区分 新: the first rule gives 【値】. The second, with an empty item name,
        // tests the value so far, which starts with 【, so ！ is added. The third needs an empty
        // value and fails. With 区分 旧 the first rule fails, so the second sees 値 and fails too.
        sv.addCondAddText(new CondAddText("区分", "新", CondAddText.Cond.EQUAL, new AddTexts("【", "】")));
        sv.addCondAddText(new CondAddText("", "【", CondAddText.Cond.STARTS_WITH, new AddTexts("", "！")));
        sv.addCondAddText(new CondAddText("", "^$", CondAddText.Cond.REGEX, new AddTexts("空", "")));
        Map<String, String> row = new HashMap<>();
        row.put("区分", "新");
        assertEquals("【値】！", sv.convertText("値", row));
        row.put("区分", "旧");
        assertEquals("値", sv.convertText("値", row));
    }

    @Test
    public void andBindsBeforeOr() {
        Map<String, String> row = new HashMap<>();
        row.put("a", "1");
        row.put("b", "2");
        // a=1 または b=9 かつ a=9 → T | (F & F) → T
        CondAddText cd = new CondAddText("a", "1", CondAddText.Cond.EQUAL, CondAddText.Operation.OR, new AddTexts("", ""));
        // Each condition's operation joins it to the next condition, and END closes the chain.
        cd.addCond("b", "9", CondAddText.Cond.EQUAL, CondAddText.Operation.AND);
        cd.addCond("a", "9", CondAddText.Cond.EQUAL, CondAddText.Operation.END);
        assertTrue(cd.isMatch("", row));
        // a=9 または b=2 かつ a=9 → F | (T & F) → F
        cd = new CondAddText("a", "9", CondAddText.Cond.EQUAL, CondAddText.Operation.OR, new AddTexts("", ""));
        cd.addCond("b", "2", CondAddText.Cond.EQUAL, CondAddText.Operation.AND);
        cd.addCond("a", "9", CondAddText.Cond.EQUAL, CondAddText.Operation.END);
        assertFalse(cd.isMatch("", row));
    }
}

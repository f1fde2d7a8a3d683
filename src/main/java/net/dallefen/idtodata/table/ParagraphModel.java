/*
 * Holds one paragraph's justification and its runs; getContents joins the run texts in order and
 * writes "null" for a run whose contents is null.
 */
package net.dallefen.idtodata.table;

import java.util.ArrayList;
import java.util.List;

public class ParagraphModel {
    public String justification;
    public List<CharacterStyleRangeModel> texts = new ArrayList<>();
    public String getContents() {
        StringBuilder sb = new StringBuilder();
        for (CharacterStyleRangeModel range: texts) {
            sb.append(range.contents);
        }
        return sb.toString();
    }
}

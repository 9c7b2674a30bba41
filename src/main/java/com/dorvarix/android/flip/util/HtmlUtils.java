/*
 * Builds HTML fragments as strings for a styled two-column table. tr and lastTr make label/value
 * rows, ul and imgs make list and image markup usable as values, and table wraps the rows with an
 * inline stylesheet. Inputs are inserted unchanged, without escaping.
 */
package com.dorvarix.android.flip.util;

import java.util.List;

public class HtmlUtils {

    /**
     * A null or empty list gives an empty string, so no empty wrapper tags appear; ul(["a","b"])
     * gives <ul><li>a</li><li>b</li></ul>.
     */
    public static String join(List<String> list, String listStartTag, String listEndTag, String itemStartTag, String itemEndTag) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(listStartTag);
        for (String item : list) {
            sb.append(itemStartTag);
            sb.append(item);
            sb.append(itemEndTag);
        }
        sb.append(listEndTag);
        return sb.toString();
    }
    
    public static String img(String item) {
        StringBuffer sb = new StringBuffer();
        sb.append("<img src='").append(item).append("' />");
        return sb.toString();
    }
    
    public static String imgs(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        
        StringBuffer sb = new StringBuffer();
        for (String item : list) {
            sb.append(img(item));
        }
        return sb.toString();
    }
    
    public static String ul(List<String> list) {
        return join(list, "<ul>", "</ul>", "<li>", "</li>");
    }
    
    /**
     * A null, empty or whitespace-only value drops the whole row by returning an empty string; the
     * label is not checked.
     */
    public static String tr(String label, String value) {
        if (value == null || value.trim().equals("")) return "";
        StringBuffer sb = new StringBuffer();
        sb.append("<tr>")
            .append("<td valign='middle' width='35%' class='label'>").append(label).append("</td>")
            .append("<td valign='middle' class='value'>").append(value).append("</td>")
            .append("</tr>");
        return sb.toString();
    }

    /**
     * Same as tr but with the last_label and last_value classes; the stylesheet in table gives
     * these no bottom border, so the final row has no dividing line.
     */
    public static String lastTr(String label, String value) {
        if (value == null || value.trim().equals("")) return "";
        StringBuffer sb = new StringBuffer();
        sb.append("<tr>")
            .append("<td valign='middle' width='35%' class='last_label'>").append(label).append("</td>")
            .append("<td valign='middle' class='last_value'>").append(value).append("</td>")
            .append("</tr>");
        return sb.toString();
    }

    /**
     * content is expected to be concatenated rows from tr and lastTr; the style block is written
     * before the table on every call.
     */
    public static String table(String content) {
        StringBuffer sb = new StringBuffer();       
        sb.append("<style type='text/css'>");
        sb.append("table {align:center; border: 1px solid gray; border-radius:10px; margin: 5px 0; font-size:10pt;}\n");
        sb.append("td.label {width: 35%; color: #2e688e; border-bottom: 1px solid gray;}\n");
        sb.append("td.last_label {width: 35%; color: #2e688e;}\n");
        sb.append("td.value {border-bottom: 1px solid gray;}\n");
        sb.append("ul {margin: 0; padding: 0;}\n"); 
        sb.append("li {margin: 0 0 0 15px; padding: 0;}\n"); 
        sb.append("img {border: 0; margin-right: 5px;}\n"); 
        sb.append("</style>");
        sb.append("<table border='0' cellspacing='0' cellpadding='8'>")
            .append(content)
            .append("</table>");
        return sb.toString();
    }
}

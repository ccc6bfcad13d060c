/*
 * Renders the first sheet of an .xls template, read with Apache POI, as an editable HTML table
 * together with the inline JavaScript that drives it in the browser. toCellHTML is the entry
 * point: openExcel loads the workbook into fields, toHtml walks every row and cell, and closeExcel
 * releases the input stream. While walking, toHtml uses getRowSpanColSpanMap for merged regions
 * and getAllFormula for formula dependencies. Each cell's id is its spreadsheet name from
 * getCellName, such as B3, and the generated scripts find cells by those ids to highlight
 * dependent formulas, recompute them as the user types and post cell values to the configured
 * action URLs. toHtml also fills params, which the save, check and exception-change scripts
 * emitted after the table embed in their request data.
 */
package com.pritarel.framework.comp.pagetool;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * An instance holds the open stream and workbook between openExcel and closeExcel, and toHtml may
 * overwrite params on each render, so renders on one instance share that state rather than being
 * independent.
 */
public class FitEditOnline {

    /**
     * Opened by openExcel and left open after a successful open so that closeExcel can close it;
     * the workbook is built from this stream.
     */
    private InputStream inputStream = null;

    private POIFSFileSystem poiFSFileSystem = null;

    /**
     * Built by openExcel and read by toHtml, so it has to be loaded before toHtml runs.
     */
    private HSSFWorkbook hssfWorkbook = null;

    /**
     * The template opened by openExcel; set by the constructors that take a file or path, or by
     * setTempFile.
     */
    private File tempFile;

    /**
     * Used as the URL of the generated saveCellInfos request; only the seven-argument constructor
     * sets it.
     */
    private String action;//   待保存到数据库信息action

    /**
     * URL of the generated cellCheck request; set only through setCellCheckAction.
     */
    private String cellCheckAction;//校验Action

    /**
     * URL of the generated exceptionChange request; set only through setExceptionChangeAction.
     */
    private String exceptionChangeAction;//异常变化Action

    /**
     * Written as the CSS height of the scrolling div around the table, for example 400px.
     */
    private String height;

    /**
     * Written as the class attribute of the tbforExcel table.
     */
    private String cssClass;

    /**
     * Built by toHtml as comma-separated entries such as
     * A1:getValueByCellId("A1"),B1:getValueByCellId("B1"), one per non-null cell; they go into the
     * JavaScript object literal of each $.post call, so cell contents are read when a button is
     * clicked, not when the page is rendered.
     */
    private String params;//  参数

    /**
     * Replaces the ${report.dataRangeName} placeholder in template text, HTML-escaped.
     */
    private String dataRangeName;

    /**
     * Replaces the ${report.year} placeholder in template text, HTML-escaped.
     */
    private String reptYear;

    /**
     * Replaces the ${report.term} placeholder in template text, HTML-escaped.
     */
    private String reptTerm;

    /**
     * Maps a cell name such as B3 to the value written into its cellIndex attribute; toHtml calls
     * get on it for every rendered non-null cell, so it must be set before rendering, and a
     * missing key falls back to the cell id.
     */
    private Map cellIndexMap;

    /**
     * Embedded into the dbclicktd script; only the seven-argument constructor sets it.
     */
    private String tempFileName;                //模版文件名 去掉扩展名

    public Map getCellIndexMap() {
        return cellIndexMap;
    }

    public void setCellIndexMap(Map cellIndexMap) {
        this.cellIndexMap = cellIndexMap;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Leaves every field null, so the template, cellIndexMap and the report fields have to be set
     * through setters before toCellHTML.
     */
    public FitEditOnline() {

    }

    /**
     * Sets only the template; action, height, cssClass, tempFileName and the report fields stay
     * null, and toHtml needs dataRangeName, reptYear and reptTerm set before it renders any plain
     * cell.
     */
    public FitEditOnline(File tempFile) {
        this.tempFile = tempFile;
    }

    /**
     * cellCheckAction, exceptionChangeAction and cellIndexMap are not taken here and still need
     * their setters before rendering.
     */
    public FitEditOnline(String tempFilePath, String action, String height, String cssClass, String dataRangeName, String reptYear, String reptTerm) {
        this.tempFile = new File(tempFilePath);
        String[] sn = null;                        //模版文件名
        if (tempFilePath.indexOf("\\") != -1) {
            sn = tempFilePath.split("\\\\");
        } else {
            sn = tempFilePath.split("/");
        }
        // Example: D:\tpl\report1.xls is split on backslashes into report1.xls and the part before
        // the first dot, report1, is kept; a path with forward slashes is split on / instead, and
        // a name such as a.b.xls yields a.
        tempFileName = sn[sn.length - 1].split("\\.")[0];
        this.action = action;
        this.height = height;
        this.cssClass = cssClass;
        this.dataRangeName = dataRangeName;
        this.reptYear = reptYear;
        this.reptTerm = reptTerm;
    }

    /**
     * 将模板填充为HTML.
     */
    public String toCellHTML(Map cellMap, List fillCellList, Map<String, String> paramMap) throws Exception {
        // openExcel must run first because toHtml reads the workbook, and a template it cannot read
        // is an error. closeExcel then releases the input stream, also when rendering throws.
        try {
            if (!this.openExcel())
                throw new Exception("Cannot read the template " + this.getTempFile());
            return this.toHtml(cellMap, fillCellList, paramMap);
        } finally {
            this.closeExcel();
        }
    }

    /**
     * 主体转换方法.
     *
     * @param fillCellList
     * @throws Exception
     */
    private String toHtml(Map cellMap, List fillCellList, Map<String, String> paramMap) throws Exception {
        // Builds the fixed toolbar above the sheet: the cellName box calls findCellById on each
        // key press, the read-only fx box is filled by clicktd with the selected cell's formula,
        // and the three button cells call saveCellInfos, cellCheck and exceptionChange, which are
        // defined in the scripts appended after the table.
        StringBuffer sb = new StringBuffer();
        sb.append("<div>\n ");
        sb.append("	<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">\n ");
        sb.append("		<tr>\n ");
        sb.append("			<td width=\"37px\">\n ");
        sb.append("				&nbsp;\n ");
        sb.append("				<input type=\"text\" id=\"cellName\" name=\"cellName\" onkeydown=\"findCellById(this)\"\n ");
        sb.append("					style=\"border-color: #FFFFFF; FONT-FAMILY: Arial; width: 100%;\">\n ");
        sb.append("			</td>\n ");
        sb.append("			<td width=\"10%\" bgcolor=\"#9EBEF5\" align=\"right\">\n ");
        sb.append("				fx&nbsp;&nbsp;\n ");
        sb.append("			</td>\n ");
        sb.append("			<td>\n ");
        sb.append("				<input readonly type=\"text\" id=\"fx\" name=\"fx\" \n ");
        sb.append("					style=\"border-color: #FFFFFF; width: 100%;\">\n ");
        sb.append("			</td>\n ");
        sb.append("			<td disabled width=\"8%\" bgcolor=\"#9EBEF5\" align=\"center\" style=\"cursor:hand;border:1px solid #FFFFFF'\" \n ");
        sb.append("				onMouseOver=\"javascript:this.style.border='1px inset #9E9E9E';\" \n ");
        sb.append("				onMouseOut=\"javascript:this.style.border='1px solid #FFFFFF';\"\n ");
        sb.append("				onclick=\"saveCellInfos(this)\">\n ");
        sb.append("				保  存\n ");
        sb.append("			</td>\n ");
        sb.append("			<td disabled width=\"8%\" bgcolor=\"#9EBEF5\" align=\"center\" style=\"cursor:hand;border:1px solid #FFFFFF'\" \n ");
        sb.append("				onMouseOver=\"javascript:this.style.border='1px inset #9E9E9E';\" \n ");
        sb.append("				onMouseOut=\"javascript:this.style.border='1px solid #FFFFFF';\"\n ");
        sb.append("				onclick=\"cellCheck(this)\">\n ");
        sb.append("				校  验\n ");
        sb.append("			</td>\n ");
        sb.append("			<td disabled width=\"8%\" bgcolor=\"#9EBEF5\" align=\"center\" style=\"cursor:hand;border:1px solid #FFFFFF'\" \n ");
        sb.append("				onMouseOver=\"javascript:this.style.border='1px inset #9E9E9E';\" \n ");
        sb.append("				onMouseOut=\"javascript:this.style.border='1px solid #FFFFFF';\"\n ");
        sb.append("				onclick=\"exceptionChange(this)\">\n ");
        sb.append("				异常变化\n ");
        sb.append("			</td>\n ");
        sb.append("		</tr>\n ");
        sb.append("	</table>\n ");
        sb.append("</div>\n ");
        // Collects one ,id:getValueByCellId("id") entry per non-null cell; the leading comma of
        // the first entry is dropped when params is set after the loop.
        StringBuffer paramsb = new StringBuffer("");//  参数
        // The shared script block holds every function the table's handlers call, clicktd,
        // dbclicktd and autoCal, together with the helpers they use.
        sb.append(this.insertJavascript());
        // Only the first sheet is rendered; any other sheet in the workbook is ignored.
        HSSFSheet sheet = this.hssfWorkbook.getSheetAt(0);
        int lastRowNum = sheet.getLastRowNum();
        // map[0] maps the top-left "row,col" of each merged region to its "bottomRow,bottomCol",
        // and map[1] holds every other cell those regions cover.
        Map[] map = this.getRowSpanColSpanMap(sheet);
        // Example: summed column widths of 4500 give a table width of 4500 / 30 = 150, integer
        // division dropping any remainder.
        int w = this.getWidth(sheet) / 30;
        sb.append("<div  style=\"width:100%;height:" + height + "; overflow:scroll ; border:0px solid;\">");
        // The id tbforExcel is how getAllCellValue and the getValues scripts find this table.
        sb.append("<table width=\"" + w + "\"  id=\"tbforExcel\" cellspacing='0' cellSpacing='0' class=\"" + cssClass + "\" "
                + "style='border-collapse:collapse;border:none;text-align:center;' >");
        // The header row of column letters gives each column an id col_X, which getColHead looks
        // up to highlight the selected column.
        sb.append(getColIdsHTML(sheet));
        HSSFRow row = null;
        HSSFCell cell = null;
        // Maps a referenced cell name to the underscore-joined names of the formula cells that
        // read it; built once before the loop so each cell needs only one get.
        Map formulaMap = this.getAllFormula(sheet);
        // Rows from the sheet's first row number onward are emitted; a null row in between still
        // gets a placeholder row so the numbering stays aligned.
        for (int rowNum = sheet.getFirstRowNum(); rowNum <= lastRowNum; rowNum++) {
            row = sheet.getRow(rowNum);
            if (row != null) {
                // Example: a row height of 255 gives 255 / 13 = 19 by integer division, written as
                // height 19px.
                sb.append("<tr  height=\"" + row.getHeight() / 13 + "px\"  " + "bgcolor='#FFFFFF'" + ">");
                // The leading cell shows the one-based row number and has id row_N, the id
                // getRowHead builds from a cell name such as B12 to colour row 12's header.
                sb.append("<td id=\"row_" + (rowNum + 1) + "\" " + "width=\"20px\" bgcolor=\"#EFEBDE\" "
                        + "style='border:1px inset #ECE9D8' cellpadding=\"0\" cellspacing=\"0\" >" + (rowNum + 1) + "</td>");
                // getLastCellNum is one past the last cell index, so the loop visits indexes 0 to
                // lastColNum - 1 of this row only, and a shorter row emits fewer cells than the
                // header row.
                int lastColNum = row.getLastCellNum();
                for (int colNum = 0; colNum < lastColNum; colNum++) {
                    // Example: colNum 1 and rowNum 2 give key B3; the same string is the td id,
                    // the key into cellMap, cellIndexMap and fillCellList, and the name used in
                    // formulaMap.
                    String key = getCellName(colNum, rowNum);
                    String cellId = key;
                    int width = sheet.getColumnWidth((short) colNum);
                    // Example: a column width of 3000 becomes 3000 / 30 = 100px.
                    int tdWidth = width / 30;
                    cell = row.getCell((short) colNum);
                    // A missing cell still gets an empty td carrying its id, so getElementById
                    // finds it, but it has no span and no click handlers.
                    if (cell == null) {
                        sb.append("<td  width='" + tdWidth + "px' style='border:1px inset #ECE9D8' id=\"" + cellId + "\">&nbsp;</td>");
                    } else {
                        //   参数
                        paramsb.append("," + key + ":getValueByCellId(\"" + key + "\")");
                        // The params entry above and this value are produced before the merge
                        // checks, so a cell covered by a merged region still adds a params entry
                        // even though no td is written for it.
                        String stringValue = this.getCellValue(cell);
                        // Example: a region over rows 1 to 2 and columns 0 to 1 has the map[0]
                        // entry "1,0" to "2,1", so rowspan = 2 - 1 + 1 = 2 and colspan = 1 - 0 + 1
                        // = 2; the entry is removed once used.
                        if (map[0].containsKey(rowNum + "," + colNum)) {
                            String pointString = (String) map[0].get(rowNum + "," + colNum);
                            map[0].remove(rowNum + "," + colNum);
                            int bottomRow = Integer.valueOf(pointString.split(",")[0]);
                            int bottomCol = Integer.valueOf(pointString.split(",")[1]);
                            int rowSpan = bottomRow - rowNum + 1;
                            int colSpan = bottomCol - colNum + 1;
                            sb.append("<td rowspan= '" + rowSpan + "' colspan= '" + colSpan + "' ");
                        } else if (map[1].containsKey(rowNum + "," + colNum)) {
                            // A covered cell writes no td at all, since the top-left cell's
                            // rowspan and colspan already take its place in the HTML grid.
                            map[1].remove(rowNum + "," + colNum);
                            continue;
                        } else {
                            sb.append("<td  ");
                        }
                        // The td tag is opened in the branches above, so everything appended from
                        // here is an attribute until getCellHTML closes the tag with its leading
                        // >.
                        sb.append(" id=\"" + cellId + "\" ");
                        // The cellIndexMap value is escaped because it sits inside a double-quoted
                        // attribute; without an entry the cell id is used, and dbclicktd reads
                        // this attribute back.
                        if (cellIndexMap.get(key) != null)
                            sb.append(" cellIndex=\"" + escapeHtml((String) cellIndexMap.get(key)) + "\" ");
                        else
                            sb.append(" cellIndex=\"" + cellId + "\" ");
                        sb.append(" width='" + tdWidth + "px'");
                        // Every key release in the cell reruns autoCal, which recomputes the
                        // formula cells that the last clicktd collected in calltds.
                        sb.append(" onkeyup=\"javascript:autoCal();\"");
                        sb.append(" onclick=\"javascript:clicktd(this);\"");
                        // 双击事件
                        sb.append(" ondblclick=\"javascript:dbclicktd(this);\"");
                        // The raw formula text, such as SUM(B2:B4), is what clicktd shows in the
                        // fx box and what autoCal parses.
                        if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA)
                            sb.append(" formula='" + escapeHtml(cell.getCellFormula()) + "'");
                        // Example: if C5 holds B2+B3 and D5 holds B2*2, formulaMap maps B2 to
                        // C5_D5_, and cutting the trailing underscore gives calltd="C5_D5", which
                        // clicktd splits on _.
                        String calltd = (String) formulaMap.get(key);
                        if (calltd != null) {
                            sb.append(" calltd=\"" + calltd.substring(0, calltd.length() - 1) + "\"");
                        }
                        //整理边界显示
                        sb.append(" border=\"1\" cellpadding=\"0\" cellspacing=\"0\" ");
                        HSSFCellStyle cellStyle = cell.getCellStyle();
                        if (cellStyle != null) {
                            //单元格内容水平对齐方式
                            short alignment = cellStyle.getAlignment();
                            sb.append("align='" + convertAlignToHtml(alignment) + "' ");
                            //单元格内容垂直对齐方式
                            short verticalAlignment = cellStyle.getVerticalAlignment();
                            sb.append("valign='" + convertVerticalAlignToHtml(verticalAlignment) + "' ");
                            //获取前景色，对于填报区域的前景不作显示，判断cellmap中不包含当前单元格
                            if ((cellMap == null || (cellMap.get(key) == null && cellMap.get(key.toLowerCase()) == null)) && cellStyle.getFillForegroundColor() != HSSFColor.AUTOMATIC.index) {
                                String bgColor = ExcelColorHelper.getHex(cellStyle.getFillForegroundColor());
                                sb.append("bgcolor='" + bgColor + "' ");
                            }
                        }
                        sb.append("style='border:1px inset #ECE9D8;word-break:break-all;");
                        sb.append("' ");
                        // A cellMap value, looked up under the exact key first and then the
                        // lower-case key such as b3, replaces the template text, is escaped and
                        // gets an orange background; such cells also skipped the template fill
                        // colour above.
                        if (cellMap != null && (cellMap.get(key) != null || cellMap.get(key.toLowerCase()) != null)) {
                            String cellValue = (String) (cellMap.get(key) != null ? cellMap.get(key) : cellMap.get(key.toLowerCase()));
                            sb.append(" bgcolor='#FF6B24'" + getCellHTML(escapeHtml(cellValue), cell.getCellType(), key, fillCellList));
                        } else {
                            // escapeHtml leaves U+00A0 untouched, so it is turned into &nbsp; here
                            // to keep the non-breaking space visible.
                            String strvalue = escapeHtml(stringValue).replace(String.valueOf( (char) 0xa0), "&nbsp;");
                            // Placeholders are replaced after escaping, which works because the
                            // placeholder text holds none of the characters escapeHtml changes;
                            // String.replace throws on a null replacement whether or not the
                            // placeholder occurs, so dataRangeName, reptYear and reptTerm must be
                            // non-null here.
                            strvalue = strvalue.replace("${report.dataRangeName}", escapeHtml(dataRangeName));
                            strvalue = strvalue.replace("${report.year}", escapeHtml(reptYear));
                            strvalue = strvalue.replace("${report.term}", escapeHtml(reptTerm));
                            // The writer, checker and principal placeholders always become a
                            // single underscore.
                            strvalue = strvalue.replace("${report.writer}", "_");
                            strvalue = strvalue.replace("${report.checker}", "_");
                            strvalue = strvalue.replace("${report.principal}", "_");
                            sb.append(getCellHTML(strvalue, cell.getCellType(), key, fillCellList));
                        }
                        sb.append("</td>");
                    }
                }
                sb.append("</tr>");
            } else {
                // A row with no cells becomes a numbered row with one blank cell, without the
                // row_N id.
                sb.append("<tr><td  border=\"1\" cellpadding=\"0\" cellspacing=\"0\" >" + (rowNum + 1) + "</td>");
                sb.append("<td style=''  > &nbsp;</td></tr>");
            }
        }
        sb.append("</table>");
        sb.append("</div>");
        // params is set only when at least one non-null cell was seen; otherwise it keeps whatever
        // value it had before this call.
        if (paramsb.length() > 1)
            this.params = paramsb.substring(1);
        // These three scripts are built after the loop because they embed params, which is only
        // filled just above; each also embeds the escaped paramMap pairs.
        sb.append(this.saveCellInfosBody(paramMap));
        sb.append(this.cellCheckBody(paramMap));
        sb.append(this.exceptionChangeBody(paramMap));
        return sb.toString();
    }

    /**
     * Only the sheet's first row is measured, which need not be row 0. Its last cell number decides
     * how many columns are summed.
     */
    private int getWidth(HSSFSheet sheet) throws Exception {
        HSSFRow firstRow = sheet.getRow(sheet.getFirstRowNum());
        int l = firstRow.getLastCellNum();
        int w = 0;
        // Example: with a first-row last cell number of 2 and columns 0 and 1 of widths 3000 and
        // 1500, the result is 4500.
        for (int i = 0; i < l; i++) {
            w += sheet.getColumnWidth((short) i);
        }
        return w;
    }

    /**
     * Builds the reverse dependency map used for calltd: for each formula cell it finds every
     * referenced cell name in the formula text and appends the formula cell's name plus _ to that
     * name's entry.
     */
    private Map getAllFormula(HSSFSheet sheet) throws Exception {
        Map result = new HashMap();
        int lastRowNum = sheet.getLastRowNum();
        for (int rowNum = sheet.getFirstRowNum(); rowNum <= lastRowNum; rowNum++) {
            HSSFRow row = sheet.getRow(rowNum);
            if (row != null) {
                int lastColNum = row.getLastCellNum();
                for (int colNum = 0; colNum < lastColNum; colNum++) {
                    HSSFCell cell = row.getCell((short) colNum);
                    if (cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
                        String cellName = this.getCellName(colNum, rowNum);
                        // One or two capital letters followed by digits; a range such as B2:B4
                        // yields only its end points B2 and B4, not B3.
                        String reg = "[A-Z]{1,2}[0-9]+";
                        List itemList = this.findMatchList(cell.getCellFormula(), reg);
                        // A name referenced twice in one formula, as in A1+A1, gets the formula
                        // cell appended twice.
                        for (int i = 0; i < itemList.size(); i++) {
                            String value = (String) result.get(itemList.get(i));
                            if (value == null)
                                result.put(itemList.get(i), cellName + "_");
                            else
                                result.put(itemList.get(i), value + cellName + "_");
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 匹配公式.
     *
     * @param srcStr
     * @param reg
     * @return
     * @throws Exception
     */
    private List findMatchList(String srcStr, String reg) throws Exception {
        // Returns every non-overlapping match of reg in srcStr from left to right, duplicates
        // kept, or an empty list when nothing matches.
        List result = new ArrayList();
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(srcStr);
        while (m.find()) {
            result.add(srcStr.substring(m.start(), m.end()));
        }
        return result;
    }

    /**
     * Returns the end of an already opened td tag, whose leading > closes it. Cells named in
     * fillCellList, under the exact or lower-case key, get a pink background and a contenteditable
     * span, the others a plain span; example: B3 in the list with value 12 gives "
     * bgcolor='#FFDFDF'><span contenteditable="true">12</span>". Every script reads and writes
     * cell contents through this first span.
     */
    private String getCellHTML(String cellValue, int cellType, String key, List fillCellList) throws Exception {
        String innerHTML = null;
        if (fillCellList.contains(key) || fillCellList.contains(key.toLowerCase())) {
            innerHTML = " bgcolor='#FFDFDF'><span contenteditable=\"true\">" + cellValue + "</span>";
        } else
            innerHTML = "><span>" + cellValue + "</span>";
        return innerHTML;
    }

    /**
     * 根据读取出来的编码，转换定义中的值.
     *
     * @param cell
     * @return
     */
    public static String getCellValue(HSSFCell cell) {
        // Numeric, text and formula cells yield text, formula cells through their cached numeric or
        // text result. Blank, boolean and error cells, and formulas with such a result, give "".
        String result = "";
        // The data format string is trimmed and stripped of underscores before the General check;
        // General formats 3.456 as 3.46 and 2.0 as 2, while any other format, such as 0.00,
        // formats 2 as 2.00.
        String formatStr = cell.getCellStyle().getDataFormatString().trim().replaceAll("_", "");
        DecimalFormat format = formatStr.equals("General") ? new DecimalFormat("#0.##") : new DecimalFormat("#0.00");
        switch (cell.getCellType()) {
            case HSSFCell.CELL_TYPE_BLANK:
                //空数据类型
                break;
            case HSSFCell.CELL_TYPE_BOOLEAN:
                //为boolean或Boolean数据类型
                break;
            case HSSFCell.CELL_TYPE_ERROR:
                //为故障值
                break;
            case HSSFCell.CELL_TYPE_FORMULA:
                if (cell.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_NUMERIC)
                    result = format.format(cell.getNumericCellValue());
                else if (cell.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_STRING)
                    result = cell.getStringCellValue();
                break;
            case HSSFCell.CELL_TYPE_NUMERIC:
                result = format.format(cell.getNumericCellValue());
                break;
            case HSSFCell.CELL_TYPE_STRING:
                result = cell.getStringCellValue();
                break;
        }
        return result;
    }

    /**
     * 生成 <TR><TD></TD><TD>A</TD> ..</TR>
     *
     * @param sheet
     * @return
     */
    private String getColIdsHTML(HSSFSheet sheet) throws Exception {
        StringBuffer result = new StringBuffer("");
        result.append("<tr  height=\"17\"  bgcolor='#EFEBDE'>");
        // Scans rows from index 0 to the last row to find the widest one, so the header has a
        // letter for every column any row uses.
        int maxColNum = 0;
        for (int i = 0; i <= sheet.getLastRowNum(); i++) {
            HSSFRow row = sheet.getRow(i);
            if (row != null && row.getLastCellNum() > maxColNum)
                maxColNum = row.getLastCellNum();
        }
        // The blank corner cell sits above the column of row numbers.
        result.append("<td style='border:1px inset #ECE9D8' border=\"0\" cellpadding=\"0\" cellspacing=\"0\" ></td>");
        String colName = "";
        for (int i = 0; i < maxColNum; i++) {
            colName = this.getCellColName(i);
            // Example: index 27 gives AB and the id col_AB.
            result.append("<td id=\"col_" + colName + "\" style='border:1px inset #ECE9D8' border=\"0\" cellpadding=\"0\" cellspacing=\"0\" >");
            result.append(colName);
            result.append("</td>");
        }
        result.append("</tr>");
        return result.toString();
    }

    /**
     * 获取列的字母数字对应字符.
     *
     * @param colId
     * @return
     */
    public String getCellColName(int colId) {
        String[] strs = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        // Examples: 0 gives remainder 1 and quotient 0, so A; 25 gives (25 + 1) % 26 = 0 with
        // quotient 1, so Z; 26 gives remainder 1 and quotient 1, so AA; 51 gives remainder 0 and
        // quotient 2, so strs[0] + strs[25] = AZ; 52 gives BA. Indexes 0 through 701, that is A
        // through ZZ, stay within the letter array.
        int i = (colId + 1) % 26;
        int j = (colId + 1) / 26;
        String colName = "";
        if (j < 1) {
            colName = strs[colId];
        } else if (i == 0 && j == 1) {
            colName = strs[25];
        } else if (i == 0 && j > 1) {
            colName = strs[j - 2] + strs[25];
        } else if (i > 0 && j > 0) {
            colName = strs[j - 1] + strs[i - 1];
        }
        return colName;
    }

    /**
     * 插入脚本
     * <p/>
     * 点击单元格事件响应
     */
    private String insertJavascript() {
        StringBuffer result = new StringBuffer("");
        result.append("<script language=\"javascript\">\n");
        // validateNum splits on dots and accepts only when every piece is an optional minus
        // followed by digits, so 12.5 and -3 pass while an empty string and 1a fail; blurtd uses
        // it to decide whether to format a plain cell.
        result.append("function validateNum(str){// 验证是否是浮点数字\n");
        result.append("  if(str=='') return false;"); //空
        result.append("	 var strs = str.split('.');\n");
        result.append("  var re2 = new RegExp(\"^-?[0-9]*$\");\n");
        result.append("  var i=0;\n");
        result.append("	 var result=true;\n");
        result.append("  for(i;i<strs.length;i++){\n");
        result.append("	    if(!re2.test(strs[i])){\n");
        result.append("			result=false;\n");
        result.append("			break;\n");
        result.append("		}\n");
        result.append("	 }\n");
        result.append("  return result;\n");
        result.append("}\n");
        // One progress bar object is shared by showProcessBar and closeProgressBar, which the
        // three posting functions call around each request.
        result.append("var progressBar = new ProgressBar(\"正在处理中。。。\");\n");
        result.append("function showProcessBar(){\n");
        result.append(" progressBar.show();\n");
        result.append("}\n");
        result.append("function closeProgressBar(){\n");
        result.append("		progressBar.close();\n");
        result.append("}\n");
        // replaceAllStr repeats String.replace, which with a string pattern replaces only the
        // first occurrence in JavaScript, until none is left; example: replaceAllStr('1,234,5',
        // ',', '') gives 12345.
        result.append("function replaceAllStr(srcStr,repStr,repedStr){\n ");
        result.append(" var result = \"\"  + srcStr;\n ");
        result.append(" while(result.indexOf(repStr)!=-1)\n ");
        result.append("	result = result.replace(repStr,repedStr);\n ");
        result.append(" return result;\n ");
        result.append("}\n ");
        // 双击单元格响应时间
        result.append("function dbclicktd(td){\n");
        result.append(" var result = '';\n");
        result.append("	var id = td.getAttribute('id');\n");
        result.append("	var cellIndex = td.getAttribute('cellIndex');\n");
        result.append("	var spanCon = td.getElementsByTagName('span')[0].innerText;\n");
        result.append(" if(spanCon!='')\n");
        result.append("   result= id + '@td@' + '" + tempFileName + "' + '@td@' + cellIndex  + '@td@' + spanCon;\n");
        result.append("	else\n");
        result.append("   result= id + '@td@' + '" + tempFileName + "' + '@td@' + cellIndex  + '@td@' + 'null';\n");
        result.append(" window.returnValue = result;\n");
        result.append(" window.close();\n ");
        result.append("}\n ");
        //单元格单击时间
        result.append("function clicktd(td){\n ");
        result.append("    var cellName = document.getElementById(\"cellName\");\n ");
        result.append("    cellName.value=td.getAttribute(\"id\");\n ");
        //显示公式
        result.append("    var formula = td.getAttribute(\"formula\");\n ");
        result.append("    var fx = document.getElementById(\"fx\");\n ");
        result.append("    if(formula!=null)\n ");
        result.append("	fx.value = formula;\n ");
        result.append("    else\n ");
        result.append("	fx.value = \"\";\n ");
        result.append("    reInit();//恢复初始状态\n ");
        result.append("	currtd.push(td);\n ");
        result.append("	var calltd = td.getAttribute(\"calltd\");\n ");
        result.append("	if(calltd!=null){\n ");
        result.append("		var ids = calltd.split(\"_\");\n ");
        result.append("		calltds = new Array();\n ");
        result.append("		var i=0;\n ");
        result.append("		for(i;i<ids.length;i++){\n ");
        result.append("		    var temp = document.getElementById(ids[i]);\n ");
        result.append("		    calltds.push(temp);\n ");
        result.append("			temp.style.border='2px solid #FF5300';\n ");
        result.append("			currtd.push(temp);\n ");
        result.append("			iterCal(temp);\n ");
        result.append("		}\n ");
        result.append("	}\n ");
        result.append("	td.style.border='3px solid #000000';\n ");
        result.append("	rowHead = getRowHead(cellName.value);\n ");
        result.append("	colHead = getColHead(cellName.value);\n ");
        result.append("	rowHead.style.backgroundColor='#FFC06F';\n ");
        result.append("	colHead.style.backgroundColor='#FFC06F';\n ");
        result.append("	var span = td.getElementsByTagName(\"span\")[0];\n ");
        result.append("	span.focus();\n ");
        result.append("}\n");
        //迭代查询关联
        result.append("function iterCal(td){\n ");
        result.append("		var calltd = td.getAttribute(\"calltd\");\n ");
        result.append("	if(calltd!=null){\n ");
        result.append("		var ids = calltd.split(\"_\");\n ");
        result.append("		var i=0;\n ");
        result.append("		for(i;i<ids.length;i++){\n ");
        result.append("		    var temp = document.getElementById(ids[i]);\n ");
        result.append("		    calltds.push(temp);\n ");
        result.append("			temp.style.border='2px solid #FF5300';\n ");
        result.append("			currtd.push(temp);\n ");
        result.append("			iterCal(temp);\n ");
        result.append("		}\n ");
        result.append("	}else\n ");
        result.append("		return;\n ");
        result.append("}\n ");
        // Example: getRowHead('B12') looks up row_12 and getColHead('B12') looks up col_B, the
        // header ids written by toHtml and getColIdsHTML.
        result.append("function getRowHead(cellId){\n ");
        result.append("	var re = new RegExp(\"[0-9]{1,}\");\n ");
        result.append("	var rowHead = \"row_\" + cellId.match(re);\n ");
        result.append("	var obj = document.getElementById(rowHead);\n ");
        result.append("	return obj;\n ");
        result.append("}\n ");
        result.append("function getColHead(cellId){\n ");
        result.append("	var re = new RegExp(\"[A-Z]{1,}\");\n ");
        result.append("	var colHead = \"col_\" + cellId.match(re);\n ");
        result.append("	var obj = document.getElementById(colHead);\n ");
        result.append("	return obj;\n ");
        result.append("}\n ");
        // These globals carry the current selection between clicktd, iterCal, autoCal, blurtd and
        // reInit.
        result.append("var currtd = new Array();//当前选中单元格\n ");
        result.append("var calltds = new Array()//当前单元格涉及单元格列表\n ");
        result.append("var rowHead ;// 所在行头\n ");
        result.append("var colHead ;// 所在列头\n ");
        result.append("//自动计算\n ");
        // autoCal rewrites each collected formula into a JavaScript expression, evaluates it and
        // writes the formatted result into the cell's span; SUM and plain formulas get two
        // decimals, ROUND formulas a percentage. Example: B2+B3 with spans 1 and 2.5 becomes
        // 1+2.5, evaluates to 3.5 and shows 3.50. Commas are removed before eval, and since a cell
        // is collected before the cells that depend on it, C5 is recomputed before D5 in the chain
        // above.
        result.append("function autoCal(){\n ");
        result.append("    if(calltds.length==0)\n ");
        result.append("	return;\n ");
        result.append("	for(i=0;i<calltds.length;i++){\n ");
        result.append("		var formula = calltds[i].getAttribute(\"formula\");\n ");
        result.append("		var format;\n ");
        result.append("		if(formula.indexOf('SUM')==0){\n ");
        result.append("		    format = '##0.00';\n ");
        result.append("			formula = sumCell(formula);\n ");
        result.append("		} else if(formula.indexOf('ROUND')==0) {\n ");
        result.append("		    format = '##0.00%';\n ");
        result.append("			formula = roundCell(formula);\n ");
        result.append("		}\n ");
        result.append("		else { \n ");
        result.append("		    format = '##0.00';\n ");
        result.append("			var items = getItems(formula); // 关联单元格的计算项\n ");
        result.append("			for(j=0;j<items.length;j++){\n ");
        result.append("				var itemValue;\n ");
        result.append("				itemValue = getItemValue(items[j]);\n ");
        result.append("				formula = window.replaceAllStr(formula,items[j],itemValue);\n ");
        result.append("			}\n ");
        result.append("		}\n ");
        result.append("		var span = calltds[i].getElementsByTagName(\"span\")[0];\n ");
        result.append("		var _formula = replaceAllStr(formula,',','');\n ");
        result.append("		var re = '' + eval(_formula);\n ");
        result.append("		span.innerHTML = formatNum(re,format);\n ");
        result.append("	}\n ");
        result.append("}\n ");
        // sumCell expands a range into an addition over its rows, taking the column letters from
        // the start cell only; example: SUM(B2:B4) with spans 1, 2 and 3 gives 1+2+3.
        result.append("function sumCell(formula){\n ");
        result.append("		var result = '';\n ");
        result.append("		var str = replaceAllStr(formula,'SUM(','');\n ");
        result.append("		str = replaceAllStr(str,')','');\n ");
        result.append("		var strs = str.split(':');\n ");
        result.append("		var re = new RegExp(\"[A-Z]{1,}\");\n ");
        result.append("		var pro = strs[0].match(re)[0];\n ");
        result.append("		re = new RegExp(\"[0-9]{1,}\");\n ");
        result.append("		var begin = parseInt(strs[0].match(re)[0]);\n ");
        result.append("		var end = parseInt(strs[1].match(re)[0]);\n ");
        result.append("		var i=begin;\n ");
        result.append("		for(i;i<=end;i++){\n ");
        result.append("			var cellId = pro + i;\n ");
        result.append("			result = result + '+' + getItemValue(cellId);\n ");
        result.append("		}\n ");
        result.append("		result = result.substring(1);\n ");
        result.append("		return result;\n ");
        result.append("}\n ");
        // roundCell strips the ROUND( prefix and the *100,4)/100 suffix and substitutes cell
        // values; example: ROUND(B2/C2*100,4)/100 becomes B2/C2, then 1/4, which autoCal evaluates
        // to 0.25 and shows as 25.00%.
        result.append("function roundCell(formula){\n ");
        result.append("		var result;\n ");
        result.append("		result = formula.replace('ROUND(','');\n ");
        result.append("		result = result.replace('*100,4)/100','');\n ");
        result.append("			var items = getItems(result); // 关联单元格的计算项\n ");
        result.append("			for(j=0;j<items.length;j++){\n ");
        result.append("				var itemValue;\n ");
        result.append("				itemValue = getItemValue(items[j]);\n ");
        result.append("				result = window.replaceAllStr(result,items[j],itemValue);\n ");
        result.append("			}\n ");
        result.append("		return result;\n ");
        result.append("}\n ");
        //提取计算项 A1 B2
        result.append("// 提取计算项 A1 B2\n ");
        // The global flag makes match return every cell name, so B2+C10 gives B2 and C10.
        result.append("function getItems(formula){\n ");
        result.append("	var re = new RegExp(\"[A-Z]{1,}[0-9]{1,}\",\"g\");\n ");
        result.append("	var items = formula.match(re);\n ");
        result.append("	return items;\n ");
        result.append("}\n ");
        //获取单元格的值
        result.append("// 获取单元格值\n ");
        // getItemValue drops one trailing dot, so a value typed as 12. counts as 12, and returns 0
        // for text that does not match its number pattern, so empty or label cells add nothing to
        // a sum.
        result.append("function getItemValue(cellId){\n ");
        result.append("    var result;\n ");
        result.append("	var td = document.getElementById(cellId);\n ");
        result.append("	var span = td.getElementsByTagName(\"span\")[0];\n ");
        result.append("	var str = span.innerText;\n ");
        result.append("	if(str.substring(str.length-1)==\".\")\n ");
        result.append("		str = str.substring(0,str.length-1);\n ");
        result.append("	var re = new RegExp(\"^[-]{0,1}[0-9]+(.[0-9]{1,})?$\");\n ");
        result.append("	if(re.test(str))\n ");
        result.append("		result = str;\n ");
        result.append("	else\n ");
        result.append("	    result = 0.00;\n ");
        result.append("	return result;\n ");
        result.append("}\n ");
        // reInit restores the default border on every highlighted cell and the header colours,
        // then empties currtd and calltds.
        result.append("function reInit(){\n ");
        result.append("	for(i=0;i<currtd.length;i++){\n ");
        result.append("		currtd[i].style.border='1px inset #ECE9D8';\n ");
        result.append("	}\n ");
        result.append("	currtd.length=0; //选中数组设为0\n ");
        result.append("	calltds.length = 0;// 关联数组设为0\n ");
        result.append("	if(rowHead!=null)\n ");
        result.append("		rowHead.style.backgroundColor='#EFEBDE';\n ");
        result.append("	if(colHead!=null)\n ");
        result.append("		colHead.style.backgroundColor='#EFEBDE';\n ");
        result.append("}\n ");
        // 获取所有单元格的值 cellid:content;
        result.append("function getAllCellValue(){\n ");
        result.append("    var result=\"\";\n ");
        result.append("    var temp = \"\";\n ");
        result.append("	var tb = document.getElementById(\"tbforExcel\");\n ");
        result.append("	var tds = tb.getElementsByTagName(\"td\");\n ");
        result.append("	var i=0;\n ");
        result.append("	for(i;i<tds.length;i++){\n ");
        result.append("		var id = tds[i].getAttribute(\"id\");\n ");
        result.append("		var spans = tds[i].getElementsByTagName(\"span\");\n ");
        result.append("		if(spans.length!=0){\n ");
        result.append("			var str = spans[0].innerText;\n ");
        result.append("			temp = temp + \";\" +  id + \":\" + str;\n ");
        result.append("		}\n ");
        result.append("	}\n ");
        result.append("	result = temp.substring(1);\n ");
        result.append("	return result;\n ");
        result.append("}\n ");
        //根据CELLID取值 td.span.contents
        result.append("function getValueByCellId(cellId){\n ");
        result.append("	var result = \"\";\n ");
        result.append("	var cell = document.getElementById(cellId);\n ");
        result.append("	if(cell==null)\n ");
        result.append("		return \"\";\n ");
        result.append("	var spans = cell.getElementsByTagName(\"span\");\n ");
        result.append("		if(spans.length!=0)\n ");
        result.append("		result = spans[0].innerText;\n ");
        result.append("	// 	result = encodeURI(spans[0].innerText);\n ");
        result.append("		return result;    				\n ");
        result.append("}\n ");
        // findCellById reacts only to Enter, key code 13, upper-cases the typed name so b3 finds
        // B3, and selects the cell through clicktd.
        result.append("function findCellById(input){\n ");
        result.append("    if(event.keyCode!=13)\n ");
        result.append("	return;\n ");
        result.append("    input.value = input.value.toUpperCase();\n ");
        result.append("	var cellId = input.value;\n ");
        result.append("	var td = document.getElementById(cellId);\n ");
        result.append("	if(td!=null)\n ");
        result.append("		clicktd(td);\n ");
        result.append(" return false;");
        result.append("}\n");
        //失去当前焦点按2位小数并加"%"，"."
        result.append("function blurtd(){\n ");
        result.append("	var i=0;\n ");
        result.append("	for(i;i<currtd.length;i++){\n ");
        result.append("		var td = currtd[i];\n ");
        result.append("		var formula = td.getAttribute('formula');\n ");
        result.append("		var span = td.getElementsByTagName('span')[0];\n ");
        result.append("		var va = span.innerText;\n ");
        result.append("     var format;\n ");
        result.append("		if(formula!=null)\n ");
        result.append("			if(formula.indexOf('ROUND')==-1)\n ");
        result.append("				format = '##0.00';\n ");
        result.append("			else\n ");
        result.append("				format = '##0.00%';\n ");
        result.append("		else\n");
        result.append("			if(validateNum(currtd[i].innerText))\n ");
        result.append("				format = '##0.00';\n ");
        result.append("		if(format!=null)\n ");
        result.append("			span.innerHTML = formatNum(va,format);\n ");
        result.append("	}");
        result.append("}");
        //格式化数字
        result.append("function formatNum(prmNum,prmPtn){\n ");
        result.append("	var result;\n ");
        result.append("	if(prmPtn.indexOf('%')==-1)\n ");
        result.append("		result = _formatNum(prmNum,prmPtn,'0.00');\n ");
        result.append("	else{\n ");
        result.append("		var np = prmPtn.replace('%','');\n ");
        result.append("		var f = '' +  (parseFloat(prmNum) * 100);\n ");
        result.append("		result = _formatNum(f,np,'0.00') + '%';\n ");
        result.append("	}\n ");
        result.append("	return result;\n ");
        result.append("}\n ");
        //转换格式化数值
        result.append("\n ");
        // _formatNum returns the null value for empty or non-numeric input, rounds with toFixed to
        // as many places as the pattern has after its dot, and adds group separators when the
        // pattern has a comma; example: 1234567.891 with #,##0.00 gets 8 - 5 - 1 = 2 places,
        // 1234567.89, then a group length of 5 - 1 - 1 = 3 and 1,234,567.89.
        result.append("function _formatNum(prmNum,prmPtn,prmNullValue){ \n ");
        result.append("var nullValue = prmNullValue ? prmNullValue : 0; \n ");
        result.append("if(prmNum == \"\" || prmNum == null) return nullValue; \n ");
        result.append("prmNum = prmNum.replace(/\\,/g,''); \n ");
        result.append("if(isNaN(prmNum)) return nullValue; \n ");
        result.append("if(prmPtn == \"\" || prmPtn == null) return prmNum; \n ");
        result.append("var ptnLen = prmPtn.length; \n ");
        result.append("var pointIndex = prmPtn.indexOf(\".\"); \n ");
        result.append("var groupIndex = prmPtn.indexOf(\",\"); \n ");
        result.append("var pointLen = (pointIndex == -1 ? 0 : ptnLen - pointIndex - 1); \n ");
        result.append("prmNum = parseFloat(prmNum).toFixed(pointLen) + \"\"; \n ");
        result.append("if(groupIndex != -1){ \n ");
        result.append("	if(pointIndex == -1) pointIndex = ptnLen; \n ");
        result.append("	var len = pointIndex - groupIndex - 1; \n ");
        result.append("	var reg = new RegExp(\"(-?\\\\d+)(\\\\d{\"+len+\"})\"); \n ");
        result.append("	while(reg.test(prmNum)) prmNum = prmNum.replace(reg,\"$1,$2\"); \n ");
        result.append("} \n ");
        result.append("return prmNum; \n ");
        result.append("}\n ");
        // changeText is emitted into this same script block.
        result.append(this.changeTextBody());
        result.append("</script>");
        return result.toString();
    }

    /**
     * 保存
     *
     * @return
     */
    private String getFunSaveBody() {
        // Builds getValues, which joins id,value for each input inside tbforExcel with semicolons
        // and then appends the getValuesQD list of each td's id part after _ together with its
        // inner HTML.
        StringBuffer result = new StringBuffer("");
        result.append("  function getValues(){");
        result.append("    var obj = document.getElementById('tbforExcel');");
        result.append("    var objs = obj.getElementsByTagName('input');");
        result.append("    var result = '';");
        result.append("    for(i=0;i<objs.length;i++)");
        result.append("        result += ';' + objs[i].getAttribute('id') + ',' + objs[i].value;");
        result.append("    result = result.substring(1);");
        result.append("    if(result!='')");
        result.append("    		result = result + ';' + getValuesQD();");
        result.append("    else");
        result.append("    		result = getValuesQD();");
        result.append("    return result;");
        result.append("  }");
        result.append("  function getValuesQD(){");
        result.append("    var obj = document.getElementById('tbforExcel');");
        result.append("    var objs = obj.getElementsByTagName('td');");
        result.append("    var result = '';");
        result.append("    for(i=0;i<objs.length;i++){");
        result.append("        if(objs[i].getAttribute('id').length!=0)");
        result.append("       	 result += ';' + objs[i].getAttribute('id').split('_')[1] + ',' + objs[i].innerHTML;");
        result.append("    }");
        result.append("    result = result.substring(1);");
        result.append("    return result;");
        result.append("  }");
        return result.toString();
    }

    /**
     * changeText swaps a cell's first span for a text input sized to the span's inner HTML length
     * and prefilled with it; a cell without a span is left unchanged.
     */
    private String changeTextBody() {
        StringBuffer result = new StringBuffer("");
        result.append("  function changeText(td){");
        result.append("    var spans = td.getElementsByTagName('span');");
        result.append("    if(spans.length==0)");
        result.append("        return;");
        result.append("    var span = spans[0];");
        result.append("	   var str=span.innerHTML;");
        result.append("    td.removeChild(span);");
        result.append("    var m = str.length;");
        result.append("	   var fillHTML = \"<input size='\" + m + \"' type='text' value='\" + str + \"'>\";");
        result.append("    td.innerHTML= td.innerHTML + fillHTML;");
        result.append("  }");
        return result.toString();
    }

    /**
     * 保存
     *
     * @return
     */
    private String saveCellInfosBody(Map<String, String> paramMap) {
        // The request data is one object literal made of the escaped paramMap pairs, each ending
        // in a comma, followed by params; the server response is run with eval.
        StringBuffer result = new StringBuffer("\n");
        result.append("<script language=\"javascript\">");
        result.append("  function saveCellInfos(td){");
        result.append("    if(!confirm(\"确定要保存？\"))");
        // The if governs only the return, so showProcessBar runs once the user confirms.
        result.append("        return; showProcessBar();");
        result.append("    $.post(\"" + this.action + "\", { " + getParamMapStr(paramMap) + params + "},");
        result.append("	   function (data, textStatus){");
        result.append("      closeProgressBar();eval(data);");
        result.append("	   });");
        result.append("  }");
        result.append("</script>");
        return result.toString();
    }

    /**
     * 校验
     *
     * @return
     */
    private String cellCheckBody(Map<String, String> paramMap) {
        // Same request shape as saveCellInfos but without the confirmation, posting to
        // cellCheckAction.
        StringBuffer result = new StringBuffer("\n");
        result.append("<script language=\"javascript\">");
        result.append("  function cellCheck(td){");
        result.append("    showProcessBar();");
        result.append("    $.post(\"" + this.cellCheckAction + "\", { " + getParamMapStr(paramMap) + params + "},");
        result.append("	   function (data, textStatus){");
        result.append("      closeProgressBar();eval(data);");
        result.append("	   });");
        result.append("  }");
        result.append("</script>");
        return result.toString();
    }

    /**
     * 异常变化
     *
     * @return
     */
    private String exceptionChangeBody(Map<String, String> paramMap) {
        // Same request shape as cellCheck, posting to exceptionChangeAction.
        StringBuffer result = new StringBuffer("\n");
        result.append("<script language=\"javascript\">");
        result.append("  function exceptionChange(td){");
        result.append("    showProcessBar();");
        result.append("    $.post(\"" + this.exceptionChangeAction + "\", { " + getParamMapStr(paramMap) + params + "},");
        result.append("	   function (data, textStatus){");
        result.append("      closeProgressBar();eval(data);");
        result.append("	   });");
        result.append("  }");
        result.append("</script>");
        return result.toString();
    }

    /**
     * 提交参数
     *
     * @param paramMap
     * @return
     */
    private String getParamMapStr(Map<String, String> paramMap) {
        // A null or empty map yields an empty string, so the object literal then holds only
        // params.
        if (paramMap == null || paramMap.size() == 0)
            return "";
        StringBuffer result = new StringBuffer("");
        Set<String> set = paramMap.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = paramMap.get(key);
            result.append(key + ":\"" + escapeJs(value) + "\",");
        }
        return result.toString();
    }

    /**
     * Escapes the five HTML-significant characters for element text and for single- or
     * double-quoted attributes, so a<b becomes a&lt;b; null comes back as null.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return s;
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeJs(String s) {
        if (s == null)
            return s;
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '"': out.append("\\\""); break;
                case '\'': out.append("\\'"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '<': out.append("\\u003c"); break;
                case '>': out.append("\\u003e"); break;
                case '&': out.append("\\u0026"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * 垂直对齐方式转换.
     *
     * @param verticalAlignment
     * @return
     */
    private String convertVerticalAlignToHtml(short verticalAlignment) {
        // VERTICAL_CENTER maps to center, and any value not listed below falls back to middle.
        String valign = "middle";
        switch (verticalAlignment) {
            case HSSFCellStyle.VERTICAL_TOP:
                valign = "top";
                break;
            case HSSFCellStyle.VERTICAL_CENTER:
                valign = "center";
                break;
            case HSSFCellStyle.VERTICAL_BOTTOM:
                valign = "bottom";
                break;
        }
        return valign;
    }

    /**
     * 水平对齐转换
     *
     * @param alignment
     * @return
     */
    private String convertAlignToHtml(short alignment) {
        // Alignments other than left, center and right, such as POI's general alignment, fall back
        // to left.
        String align = "left";
        switch (alignment) {
            case HSSFCellStyle.ALIGN_LEFT:
                align = "left";
                break;
            case HSSFCellStyle.ALIGN_CENTER:
                align = "center";
                break;
            case HSSFCellStyle.ALIGN_RIGHT:
                align = "right";
                break;
        }
        return align;
    }

    /**
     * 获取合并单元格对应的Map.
     *
     * @param sheet
     * @return
     */
    private Map[] getRowSpanColSpanMap(HSSFSheet sheet) {
        Map map0 = new HashMap();
        Map map1 = new HashMap();
        // Keys and values are "row,col" strings of zero-based indexes, the same form toHtml builds
        // for its lookups.
        int mergedNum = sheet.getNumMergedRegions();
        for (int i = 0; i < mergedNum; i++) {
            Region region = sheet.getMergedRegionAt(i);
            int topRow = region.getRowFrom();
            int bottomRow = region.getRowTo();
            int topCol = region.getColumnFrom();
            int bottomCol = region.getColumnTo();
            map0.put(topRow + "," + topCol, bottomRow + "," + bottomCol);
            //合并行
            int tempRow = topRow;
            while (tempRow <= bottomRow) {
                //合并列
                int tempCol = topCol;
                while (tempCol <= bottomCol) {
                    map1.put(tempRow + "," + tempCol, "");
                    tempCol++;
                }
                tempRow++;
            }
            // Every cell of the region is added first and the top-left one removed afterwards, so
            // map1 keeps only the covered cells; example: rows 1 to 2 by columns 0 to 1 leaves
            // 1,1, 2,0 and 2,1.
            map1.remove(topRow + "," + topCol);
        }
        return new Map[]{map0, map1};
    }

    public boolean openExcel() throws Exception {
        try {
            // Any failure while opening is printed and reported as false, which toCellHTML turns
            // into an exception.
            this.inputStream = new FileInputStream(this.getTempFile());
            this.poiFSFileSystem = new POIFSFileSystem(this.inputStream);
            this.hssfWorkbook = new HSSFWorkbook(this.poiFSFileSystem);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean closeExcel() throws Exception {
        try {
            // Returns false only when close throws; a null stream, as after a failed open, counts
            // as success.
            if (this.inputStream != null)
                this.inputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public File getTempFile() {
        return tempFile;
    }

    public void setTempFile(File tempFile) {
        this.tempFile = tempFile;
    }

    public String getCellName(int colNum, int rowNum) {
        String[] strs = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        int i = (colNum + 1) % 26;
        int j = (colNum + 1) / 26;
        String colName = "";
        if (j < 1) {
            colName = strs[colNum];
        } else if (i == 0 && j == 1) {
            colName = strs[25];
        } else if (i == 0 && j > 1) {
            colName = strs[j - 2] + strs[25];
        } else if (i > 0 && j > 0) {
            colName = strs[j - 1] + strs[i - 1];
        }
        // Example: colNum 2 and rowNum 4 give C5; the column part follows the same rules as
        // getCellColName, so it matches the header id col_C.
        return colName + (rowNum + 1);
    }

    private String getCellId(int colNum, int rowNum) {
        String[] strs = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        int i = (colNum + 1) % 26;
        int j = (colNum + 1) / 26;
        String colName = "";
        if (j < 1) {
            colName = strs[colNum];
        } else if (i == 0 && j == 1) {
            colName = strs[25];
        } else if (i == 0 && j > 1) {
            colName = strs[j - 2] + strs[25];
        } else if (i > 0 && j > 0) {
            colName = strs[j - 1] + strs[i - 1];
        }
        // Same column naming with an underscore before the one-based row, so colNum 2 and rowNum 4
        // give C_5.
        return colName + "_" + (rowNum + 1);
    }

    public String getDataRangeName() {
        return dataRangeName;
    }

    public void setDataRangeName(String dataRangeName) {
        this.dataRangeName = dataRangeName;
    }

    public String getReptYear() {
        return reptYear;
    }

    public void setReptYear(String reptYear) {
        this.reptYear = reptYear;
    }

    public String getReptTerm() {
        return reptTerm;
    }

    public void setReptTerm(String reptTerm) {
        this.reptTerm = reptTerm;
    }

    public String getCellCheckAction() {
        return cellCheckAction;
    }

    public void setCellCheckAction(String cellCheckAction) {
        this.cellCheckAction = cellCheckAction;
    }

    public String getExceptionChangeAction() {
        return exceptionChangeAction;
    }

    public void setExceptionChangeAction(String exceptionChangeAction) {
        this.exceptionChangeAction = exceptionChangeAction;
    }

}

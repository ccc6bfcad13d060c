/*
 * Builds small workbooks with Apache POI, writes them to a temporary file, and checks the HTML
 * grid that FitEditOnline.toCellHTML prints from the first sheet. The checks cover merged cells,
 * number formats, fill colours and formula results, as well as the column heads taken from the
 * last row. Two further tests check ExcelColorHelper's colour-to-hex conversion and
 * FitEditOnline's column naming, which needs no workbook.
 */
package com.pritarel.framework.comp.pagetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FitEditOnlineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A1:C1 merged title, row 2: 3.1, 2 and =SUM(A2:B2) (General), row 3: 2 in "0.00" on yellow, centred,
	 * and the text formula =A1&"s", evaluated.
	 */
	private HSSFWorkbook report() {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		HSSFRow title = sheet.createRow(0);
		title.createCell(0).setCellValue("Title");
		title.createCell(1);
		title.createCell(2);
		// A1:C1 is merged, so the grid must print A1 with colspan 3 and leave out B1 and C1.
		sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 2));
		HSSFRow items = sheet.createRow(1);
		items.createCell(0).setCellValue(3.1);
		items.createCell(1).setCellValue(2);
		items.createCell(2).setCellFormula("SUM(A2:B2)");
		HSSFCellStyle style = wb.createCellStyle();
		style.setDataFormat(wb.createDataFormat().getFormat("0.00"));
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setFillForegroundColor(HSSFColor.YELLOW.index);
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		HSSFRow last = sheet.createRow(2);
		last.createCell(0).setCellValue(2);
		last.getCell(0).setCellStyle(style);
		last.createCell(1).setCellFormula("A1&\"s\"");
		// Without evaluation the formula cells hold no cached result, and the text formula would
		// not render as "Titles".
		HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
		return wb;
	}

	private String render(HSSFWorkbook wb, Map cellMap) throws Exception {
		File file = folder.newFile("rep.v2.xls");
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		FitEditOnline fit = new FitEditOnline(file.getPath(), "save.action", "300px", "grid", "", "", "");
		// An empty index map makes each cell's index fall back to its own name, such as A2.
		fit.setCellIndexMap(new HashMap());
		return fit.toCellHTML(cellMap, new ArrayList(), new HashMap());
	}

	@Test
	public void printsTheFirstSheetAsAnHtmlGrid() throws Exception {
		String html = render(report(), new HashMap());
		assertTrue(html.contains("<td id=\"col_C\" "));
		assertTrue(html.contains("<td id=\"row_3\" "));
		assertTrue(html.contains("<td rowspan= '1' colspan= '3'  id=\"A1\" "));
		assertFalse(html.contains("id=\"B1\""));
		assertTrue(html.contains("><span>Title</span></td>"));
		assertTrue(html.contains("id=\"A2\"  cellIndex=\"A2\" "));
		// General format prints 3.1 and 2 as they are, while the "0.00" style prints A3's 2 as
		// 2.00.
		assertTrue(html.contains("><span>3.1</span></td>"));
		assertTrue(html.contains("><span>2</span></td>"));
		assertTrue(html.contains("><span>2.00</span></td>"));
		assertTrue(html.contains("><span>Titles</span></td>"));
		assertTrue(html.contains("align='center' valign='bottom' bgcolor='FFFF00' "));
		assertTrue(html.contains(" formula='SUM(A2:B2)' "));
		// calltd names C2, the cell whose formula reads A2, in the order the attributes are
		// printed.
		assertTrue(html.contains("id=\"A2\"  cellIndex=\"A2\"  width='68px' onkeyup=\"javascript:autoCal();\" onclick=\"javascript:clicktd(this);\" ondblclick=\"javascript:dbclicktd(this);\" calltd=\"C2\""));
		assertTrue(html.contains("'rep' + '@td@'"));
	}

	@Test
	public void theLastRowIsMeasuredForColumnHeadsAndTheFirstNeedNotBeRowOne() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		// The first row used is row 2, with a single cell, and the last row has three, so col_C
		// only appears if the column heads are counted from the last row.
		sheet.createRow(1).createCell(1).setCellValue("y");
		HSSFRow row = sheet.createRow(2);
		for (int i = 0; i < 3; i++)
			row.createCell(i).setCellValue(i + 1);
		assertTrue(render(wb, new HashMap()).contains("<td id=\"col_C\" "));
	}

	@Test
	public void aReportedValueByLowerCaseKeyGetsItsOwnColour() throws Exception {
		Map cellMap = new HashMap();
		cellMap.put("a3", "8");
		String html = render(report(), cellMap);
		// A reported value replaces the cell's own yellow fill with the reported colour and shows
		// the reported 8.
		assertFalse(html.contains("bgcolor='FFFF00'"));
		assertTrue(html.contains(" bgcolor='#FF6B24'><span>8</span></td>"));
	}

	@Test
	public void excelColoursBecomeHtmlHex() {
		// Indexed colours map to hex, and an index with no mapping, or a null colour, gives null.
		assertEquals("FF0000", ExcelColorHelper.getHex(10));
		assertEquals("0066CC", ExcelColorHelper.getHex(30));
		assertEquals(null, ExcelColorHelper.getHex(7));
		assertEquals("FFFF00", ExcelColorHelper.getHex(new HSSFColor.YELLOW()));
		assertEquals(null, ExcelColorHelper.getHex((HSSFColor) null));
		// For a colon-separated string, each part is cut to two digits or zero-padded, and the
		// empty part is skipped, as "0:A::B" giving 000A0B shows.
		assertEquals("C0C0C0", ExcelColorHelper.getHex("C0C0:C0C0:C0C0"));
		assertEquals("000A0B", ExcelColorHelper.getHex("0:A::B"));
	}

	@Test
	public void columnNamesGoPastZ() {
		FitEditOnline fit = new FitEditOnline();
		// Column indexes are zero-based, so 25 is Z and 26 rolls over to AA, and 52 gives BA.
		assertEquals("Z", fit.getCellColName(25));
		assertEquals("AA", fit.getCellColName(26));
		assertEquals("AZ", fit.getCellColName(51));
		assertEquals("BA", fit.getCellColName(52));
		// getCellName takes a zero-based column and row, so (27, 4) is AB5.
		assertEquals("AB5", fit.getCellName(27, 4));
		assertEquals("AZ1", fit.getCellName(51, 0));
	}
}

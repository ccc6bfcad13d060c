/*
 * Renders the tag against a mock JSP page and checks the HTML grid it prints. examplePage spreads
 * the report's values over the four attribute scopes, and exampleTag gives the tag only the
 * attribute names. print then sets the page context, runs doStartTag and doEndTag in that order,
 * and reads back the mock response body. The browser-level page test reuses these static helpers,
 * so changes to them affect both classes.
 */
package com.pritarel.framework.comp.pagetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class EditOnlineForExcelTagTest {

	/**
	 * A path relative to the working directory, so the tests only find the template when run from
	 * the project root.
	 */
	static final String TEMPLATE = "src/main/webapp/WEB-INF/templates/report.xls";

	static MockPageContext newPage() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Without UTF-8 the Chinese labels and values the tag prints would not come back intact
		// from getContentAsString.
		response.setCharacterEncoding("UTF-8");
		return new MockPageContext(new MockServletContext(), new MockHttpServletRequest(), response);
	}

	/** The example page's values, spread over the four scopes. */
	static MockPageContext examplePage() {
		MockPageContext page = newPage();
		// Request scope names a file that does not exist and application scope names the real
		// template, so the grid only renders if the wider scope is the one read.
		page.setAttribute("tempFile", "missing.xls", PageContext.REQUEST_SCOPE);
		page.setAttribute("tempFile", TEMPLATE, PageContext.APPLICATION_SCOPE);
		Map cellMap = new HashMap();
		cellMap.put("B3", "12");
		cellMap.put("D3", "60.00");
		// The lower-case keys "d6" here and "b4" below check that cell names match regardless of
		// case; the page test later finds these cells as D6 and B4.
		cellMap.put("d6", "0.2308");
		page.setAttribute("cellMap", cellMap, PageContext.SESSION_SCOPE);
		page.setAttribute("fillCellList", Arrays.asList("B3", "C3", "b4", "C4"), PageContext.REQUEST_SCOPE);
		Map cellIndexMap = new HashMap();
		cellIndexMap.put("B3", "1001");
		// The two-argument setAttribute stores in page scope, so every one of the four scopes
		// holds at least one value.
		page.setAttribute("cellIndexMap", cellIndexMap);
		Map paramMap = new HashMap();
		paramMap.put("reportId", "R2026Q4");
		page.setAttribute("paramMap", paramMap, PageContext.APPLICATION_SCOPE);
		page.setAttribute("dataRangeName", "示范单位", PageContext.SESSION_SCOPE);
		page.setAttribute("reptYear", "2026", PageContext.REQUEST_SCOPE);
		page.setAttribute("reptTerm", "第四季度");
		return page;
	}

	/**
	 * The three action names are served as URLs in the page test, so each button's post can be
	 * told apart there.
	 */
	static EditOnlineForExcelTag exampleTag() {
		EditOnlineForExcelTag tag = new EditOnlineForExcelTag();
		tag.setTempFilePathName("tempFile");
		tag.setCellMap("cellMap");
		tag.setFillCellList("fillCellList");
		tag.setCellIndexMap("cellIndexMap");
		tag.setParamMap("paramMap");
		tag.setDataRangeName("dataRangeName");
		tag.setReptYear("reptYear");
		tag.setReptTerm("reptTerm");
		tag.setAction("save.action");
		tag.setCellCheckAction("check.action");
		tag.setExceptionChangeAction("change.action");
		tag.setHeight("400px");
		return tag;
	}

	/** Runs the tag as a JSP page does and returns what it printed. */
	static String print(MockPageContext page, EditOnlineForExcelTag tag) throws Exception {
		// The context must be set before doStartTag, because the tag reads its attributes and
		// writes its output through it.
		tag.setPageContext(page);
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return page.getContentAsString();
	}

	@Test
	public void showsTheTemplateAsAnEditingGrid() throws Exception {
		String html = print(examplePage(), exampleTag());
		assertTrue(html.contains("保  存") && html.contains("校  验") && html.contains("异常变化"));
		assertTrue(html.contains("id=\"cellName\"") && html.contains("id=\"fx\""));
		assertTrue(html.contains("id=\"tbforExcel\""));
		assertTrue(html.contains("<td id=\"col_D\" ") && html.contains("<td id=\"row_7\" "));
		assertTrue(html.contains("formula='SUM(D3:D4)'"));
	}

	@Test
	public void showsReportedValuesAndCellsToFill() throws Exception {
		String html = print(examplePage(), exampleTag());
		// D3 and D6 are reported only, so they get just the reported colour and a read-only span.
		assertTrue(html.contains(" bgcolor='#FF6B24'><span>60.00</span>"));
		assertTrue(html.contains(" bgcolor='#FF6B24'><span>0.2308</span>"));
		// B3 is both reported and to be filled, so it carries both bgcolor attributes and an
		// editable span showing the reported 12.
		assertTrue(html.contains(" bgcolor='#FF6B24' bgcolor='#FFDFDF'><span contenteditable=\"true\">12</span>"));
		assertTrue(html.contains(" bgcolor='#FFDFDF'><span contenteditable=\"true\">2</span>"));
		assertTrue(html.contains("><span>200.00</span>"));
		// B3 takes its index 1001 from cellIndexMap; C3 has no entry, so its cell name is used as
		// the index.
		assertTrue(html.contains(" id=\"B3\"  cellIndex=\"1001\" "));
		assertTrue(html.contains(" id=\"C3\"  cellIndex=\"C3\" "));
	}

	@Test
	public void fillsTheReportPlaceholders() throws Exception {
		String html = print(examplePage(), exampleTag());
		assertTrue(html.contains("><span>示范单位 2026年第四季度 经费报表</span>"));
		assertTrue(html.contains("><span>填表人：_  审核人：_  负责人：_</span>"));
	}

	@Test
	public void theWidestScopeWinsAndUnsetNamesAreEmpty() throws Exception {
		MockPageContext page = examplePage();
		page.setAttribute("dataRangeName", "其他单位", PageContext.REQUEST_SCOPE);
		page.setAttribute("reptYear", "2025", PageContext.SESSION_SCOPE);
		String html = print(page, exampleTag());
		assertTrue(html.contains("><span>示范单位 2025年第四季度 经费报表</span>"));

		// A tag with only the template name set prints empty placeholders and posts to the default
		// save action "targetManage!saveCellInfos.action".
		EditOnlineForExcelTag tag = new EditOnlineForExcelTag();
		tag.setTempFilePathName("tempFile");
		html = print(examplePage(), tag);
		assertTrue(html.contains("><span> 年 经费报表</span>"));
		assertTrue(html.contains("><span>10</span>"));
		assertTrue(html.contains("$.post(\"targetManage!saveCellInfos.action\", { A1:"));

		// When no scope holds the named attribute, the tag prints nothing at all.
		tag.setTempFilePathName("noSuchName");
		assertEquals("", print(newPage(), tag));
	}
}

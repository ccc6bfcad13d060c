/*
 * Writes into a JSP page the cell-editing HTML that FitEditOnline builds. Most String attributes
 * of the tag hold the names of scoped attributes rather than values, and the private lookups
 * resolve those names when the end tag runs. The resolved template path, range name, year and term
 * go to the FitEditOnline constructor along with the save action, height and CSS class. The two
 * other action URLs and the cell index map are set on it afterwards, and the cell map, fill list
 * and parameter map are passed to toCellHTML. The tag body is emitted first, and the generated
 * markup follows it.
 */
package com.pritarel.framework.comp.pagetool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

@SuppressWarnings("serial")
public class EditOnlineForExcelTag extends TagSupport{
	
	/**
	 * Holds the name of a scoped attribute whose value is the template path String, not the path
	 * itself; cellMap likewise names a scoped Map.
	 */
	protected String tempFilePathName;
	protected String cellMap;
	
	/**
	 * Default URLs handed to FitEditOnline at each end tag; the matching tag attributes replace
	 * them.
	 */
	protected String action = "targetManage!saveCellInfos.action";
	private String cellCheckAction = "targetManage!cellCheck.action";
	private String exceptionChangeAction = "targetManage!exceptionChange.action";
	
	/**
	 * height and cssClass are passed on literally, while every String field from fillCellList down
	 * is an attribute name resolved at end-tag time.
	 */
	protected String height;
	protected String cssClass;
	protected String fillCellList;
	protected String dataRangeName;
	protected String reptYear;
	protected String reptTerm;
	protected String paramMap;
	protected String cellIndexMap;
	
	public String getParamMap() {
		return paramMap;
	}

	/**
	 * Returns a new empty HashMap when no name was given. Otherwise it checks page, request,
	 * session and application scope in that order, and each hit overwrites the previous one, so
	 * the widest scope wins: with "p" set in both request and application scope, the application
	 * value is returned. It returns null if no scope holds the name, and a value that is not a Map
	 * fails the cast.
	 */
	public Map getParamToMap(){
		if(paramMap == null) return new HashMap();
		Map m = null;
		ServletContext sc = pageContext.getServletContext();
		javax.servlet.http.HttpSession session = pageContext.getSession();
		javax.servlet.ServletRequest req = pageContext.getRequest();

		if(pageContext.getAttribute(paramMap) != null)
			m = (Map) pageContext.getAttribute(paramMap);

		if(req.getAttribute(paramMap) != null)
			m = (Map) req.getAttribute(paramMap);

		if(session.getAttribute(paramMap) != null)
			m = (Map) session.getAttribute(paramMap);

		if(sc.getAttribute(paramMap) != null)
			m = (Map) sc.getAttribute(paramMap);

		return m;
	}

	public void setParamMap(String paramMap) {
		this.paramMap = paramMap;
	}

	public void setDataRangeName(String dataRangeName) {
		this.dataRangeName = dataRangeName;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public EditOnlineForExcelTag(){
		
	}

	@Override
	public int doStartTag() throws JspTagException {
		return EVAL_BODY_INCLUDE;
	}


	@Override
	public int doEndTag() throws JspTagException {
		// All lookups run inside this try, so a scoped value of the wrong type or a failure in
		// FitEditOnline only prints a stack trace. In that case nothing is written for the tag and
		// the rest of the page still renders.
		try {
			FitEditOnline fitEditOnline = new FitEditOnline(getTempFilePath(), action, height, cssClass, getDataRangeName(), getReptYear(), getReptTerm());
			// These values reach FitEditOnline through setters rather than the constructor, so
			// they are applied before toCellHTML is called.
			fitEditOnline.setCellCheckAction(cellCheckAction);
			fitEditOnline.setExceptionChangeAction(exceptionChangeAction);
			fitEditOnline.setCellIndexMap(getCellIndexMap());
			pageContext.getOut().print(fitEditOnline.toCellHTML(getCellMap(), getFillCellList(), getParamToMap()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return EVAL_PAGE;
	}

	/**
	 * Uses the same widest-scope-wins lookup: an empty ArrayList when no name is set, and null
	 * when the name is set but found in no scope.
	 */
	private List getFillCellList() {
		if(fillCellList == null) return new ArrayList();
		List l = null;
		ServletContext sc = pageContext.getServletContext();
		javax.servlet.http.HttpSession session = pageContext.getSession();
		javax.servlet.ServletRequest req = pageContext.getRequest();

		if(pageContext.getAttribute(fillCellList) != null)
			l = (List) pageContext.getAttribute(fillCellList);

		if(req.getAttribute(fillCellList) != null)
			l = (List) req.getAttribute(fillCellList);

		if(session.getAttribute(fillCellList) != null)
			l = (List) session.getAttribute(fillCellList);

		if(sc.getAttribute(fillCellList) != null)
			l = (List) sc.getAttribute(fillCellList);

		return l;
	}

	/**
	 * Same lookup for the cell Map that toCellHTML receives as its first argument.
	 */
	private Map getCellMap() {
		if(cellMap == null) return new HashMap();
		Map m = null;
		ServletContext sc = pageContext.getServletContext();
		javax.servlet.http.HttpSession session = pageContext.getSession();
		javax.servlet.ServletRequest req = pageContext.getRequest();

		if(pageContext.getAttribute(cellMap) != null)
			m = (Map) pageContext.getAttribute(cellMap);

		if(req.getAttribute(cellMap) != null)
			m = (Map) req.getAttribute(cellMap);

		if(session.getAttribute(cellMap) != null)
			m = (Map) session.getAttribute(cellMap);

		if(sc.getAttribute(cellMap) != null)
			m = (Map) sc.getAttribute(cellMap);

		return m;
	}

	/**
	 * Same lookup; its result is set on FitEditOnline rather than passed to toCellHTML.
	 */
	private Map getCellIndexMap() {
		if(cellIndexMap == null) return new HashMap();
		Map m = null;
		ServletContext sc = pageContext.getServletContext();
		javax.servlet.http.HttpSession session = pageContext.getSession();
		javax.servlet.ServletRequest req = pageContext.getRequest();

		if(pageContext.getAttribute(cellIndexMap) != null)
			m = (Map) pageContext.getAttribute(cellIndexMap);

		if(req.getAttribute(cellIndexMap) != null)
			m = (Map) req.getAttribute(cellIndexMap);

		if(session.getAttribute(cellIndexMap) != null)
			m = (Map) session.getAttribute(cellIndexMap);

		if(sc.getAttribute(cellIndexMap) != null)
			m = (Map) sc.getAttribute(cellIndexMap);

		return m;
	}

	/**
	 * Same scope order, but there is no default for this one: a name found in no scope yields a
	 * null path passed to the constructor.
	 */
	private String getTempFilePath() throws Exception {
		String path = null;
		ServletContext sc = pageContext.getServletContext();
		javax.servlet.http.HttpSession session = pageContext.getSession();
		javax.servlet.ServletRequest req = pageContext.getRequest();

		if(pageContext.getAttribute(tempFilePathName) != null)
			path = (String) pageContext.getAttribute(tempFilePathName);

		if(req.getAttribute(tempFilePathName) != null)
			path = (String) req.getAttribute(tempFilePathName);

		if(session.getAttribute(tempFilePathName) != null)
			path = (String) session.getAttribute(tempFilePathName);

		if(sc.getAttribute(tempFilePathName) != null)
			path = (String) sc.getAttribute(tempFilePathName);

		return path;
	}

	/**
	 * Returns "" only when no name was set; a set name that is absent from all four scopes yields
	 * null instead.
	 */
	private String getDataRangeName() throws Exception {
		if(dataRangeName == null) return "";

		String name = null;
		ServletContext sc = pageContext.getServletContext();
		javax.servlet.http.HttpSession session = pageContext.getSession();
		javax.servlet.ServletRequest req = pageContext.getRequest();

		if(pageContext.getAttribute(dataRangeName) != null)
			name = (String) pageContext.getAttribute(dataRangeName);

		if(req.getAttribute(dataRangeName) != null)
			name = (String) req.getAttribute(dataRangeName);

		if(session.getAttribute(dataRangeName) != null)
			name = (String) session.getAttribute(dataRangeName);

		if(sc.getAttribute(dataRangeName) != null)
			name = (String) sc.getAttribute(dataRangeName);

		return name;
	}

	/**
	 * This public getter returns the resolved value, not the raw attribute name. An unset name
	 * gives "", and a name missing from every scope gives null.
	 */
	public String getReptYear() {
		if(reptYear == null) return "";

		String year = null;
		ServletContext sc = pageContext.getServletContext();
		javax.servlet.http.HttpSession session = pageContext.getSession();
		javax.servlet.ServletRequest req = pageContext.getRequest();

		if(pageContext.getAttribute(reptYear) != null)
			year = (String) pageContext.getAttribute(reptYear);

		if(req.getAttribute(reptYear) != null)
			year = (String) req.getAttribute(reptYear);

		if(session.getAttribute(reptYear) != null)
			year = (String) session.getAttribute(reptYear);

		if(sc.getAttribute(reptYear) != null)
			year = (String) sc.getAttribute(reptYear);

		return year;
	}

	public void setReptYear(String reptYear) {
		this.reptYear = reptYear;
	}

	public String getReptTerm() {
		if(reptTerm == null) return "";

		String term = null;
		ServletContext sc = pageContext.getServletContext();
		javax.servlet.http.HttpSession session = pageContext.getSession();
		javax.servlet.ServletRequest req = pageContext.getRequest();

		if(pageContext.getAttribute(reptTerm) != null)
			term = (String) pageContext.getAttribute(reptTerm);

		if(req.getAttribute(reptTerm) != null)
			term = (String) req.getAttribute(reptTerm);

		if(session.getAttribute(reptTerm) != null)
			term = (String) session.getAttribute(reptTerm);

		if(sc.getAttribute(reptTerm) != null)
			term = (String) sc.getAttribute(reptTerm);

		return term;
	}

	public void setReptTerm(String reptTerm) {
		this.reptTerm = reptTerm;
	}

	/**
	 * Unlike getReptYear, this returns the raw attribute name without resolving it.
	 */
	public String getTempFilePathName() {
		return tempFilePathName;
	}

	public void setTempFilePathName(String tempFilePathName) {
		this.tempFilePathName = tempFilePathName;
	}

	/**
	 * Returns the current action URL, which is either the default or whatever the tag attribute
	 * set.
	 */
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setCellMap(String cellMap) {
		this.cellMap = cellMap;
	}

	public void setFillCellList(String fillCellList) {
		this.fillCellList = fillCellList;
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

	public void setCellIndexMap(String cellIndexMap) {
		this.cellIndexMap = cellIndexMap;
	}
	
	
}

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*" %>
<%@ taglib prefix="excel" uri="/WEB-INF/pagetool.tld" %>
<%
	// The example's report: the tag reads each of these request attributes by the name it is given.
	request.setAttribute("tempFile", application.getRealPath("/WEB-INF/templates/report.xls"));
	request.setAttribute("dataRangeName", "示范单位");
	request.setAttribute("reptYear", "2026");
	request.setAttribute("reptTerm", "第四季度");
	Map cellMap = new HashMap();
	cellMap.put("B3", "12");
	cellMap.put("D3", "60.00");
	cellMap.put("B5", "14");
	cellMap.put("D5", "260.00");
	cellMap.put("d6", "0.2308");
	request.setAttribute("cellMap", cellMap);
	request.setAttribute("fillCellList", Arrays.asList(new String[]{"B3", "C3", "b4", "C4"}));
	Map cellIndexMap = new HashMap();
	cellIndexMap.put("B3", "1001");
	cellIndexMap.put("C3", "1002");
	cellIndexMap.put("B4", "1003");
	cellIndexMap.put("C4", "1004");
	request.setAttribute("cellIndexMap", cellIndexMap);
	Map paramMap = new HashMap();
	paramMap.put("reportId", "R2026Q4");
	paramMap.put("unitCode", "0101");
	request.setAttribute("paramMap", paramMap);
%>
<html>
<head>
<meta charset="UTF-8">
<title>经费报表</title>
<script src="webjars/jquery/1.12.4/jquery.min.js"></script>
<script src="js/ProgressBar.js"></script>
</head>
<body>
<excel:editOnlineForExcel tempFilePathName="tempFile" cellMap="cellMap" fillCellList="fillCellList"
	cellIndexMap="cellIndexMap" paramMap="paramMap" dataRangeName="dataRangeName" reptYear="reptYear" reptTerm="reptTerm"
	action="exampleAction.jsp?call=save" cellCheckAction="exampleAction.jsp?call=check"
	exceptionChangeAction="exampleAction.jsp?call=exceptionChange" height="400px"/>
</body>
</html>

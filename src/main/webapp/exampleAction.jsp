<%--
  Stand-in for the host application's save, check and exception-change actions, for the example page
  only. It answers with one line of script that alerts which action was called and the values it
  received. The answer is text/plain, so jQuery hands it to the page's eval once and does not run it.
--%><%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*" %><%
	request.setCharacterEncoding("UTF-8");
	StringBuffer sb = new StringBuffer(request.getParameter("call") + ":");
	List names = Collections.list(request.getParameterNames());
	Collections.sort(names);
	for (Iterator it = names.iterator(); it.hasNext();) {
		String name = (String) it.next();
		if (!name.equals("call"))
			sb.append("\n" + name + "=" + request.getParameter(name));
	}
	String text = sb.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
			.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	out.print("alert(\"" + text + "\");");
%>

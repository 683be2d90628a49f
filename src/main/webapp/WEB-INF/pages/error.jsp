<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<s:include value="/WEB-INF/pages/messages.jsp"/>
<p class="error"><s:property value="exception.message"/></p>
<p><a href="${pageContext.request.contextPath}/Dashboard.action">Back to the dashboard</a></p>
</body>
</html>

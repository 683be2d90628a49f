<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Access denied</title></head>
<body>
<h1>Access denied</h1>
<p class="error"><s:property value="exception.message"/></p>
<p><a href="${pageContext.request.contextPath}/Dashboard.action">Back to the dashboard</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Not found</title></head>
<body>
<h1>Not found</h1>
<p><s:property value="message"/></p>
<p><a href="${pageContext.request.contextPath}/Dashboard.action">Back to the dashboard</a></p>
</body>
</html>

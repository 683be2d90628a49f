<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Help</title></head>
<body>
<s:if test="authenticated"><s:include value="/WEB-INF/pages/header.jsp"/></s:if>
<h1>Help</h1>
<s:include value="%{internationalizedBody}"/>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Advisor bundle</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Advisor bundle</h1>
<p><a href="${pageContext.request.contextPath}/ManageRules.action">Advisors</a></p>
<p>Version: <s:property value="version"/>, rules: <s:property value="numRules"/>, graphs: <s:property value="numGraphs"/></p>
<%-- The readme is HTML made by the wiki filter. --%>
<div class="readme"><s:property value="readme" escape="false"/></div>
<form action="${pageContext.request.contextPath}/UpdateBundle!local.action" method="post" enctype="multipart/form-data">
  <p>Bundle file: <input type="file" name="advisorsJar"/> <input type="submit" value="Import"/></p>
</form>
<form action="${pageContext.request.contextPath}/UpdateBundle!network.action" method="post">
  <p><input type="submit" value="Update from the network"/></p>
</form>
</body>
</html>

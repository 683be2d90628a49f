<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Log in</title></head>
<body>
<h1>Log in</h1>
<s:include value="/WEB-INF/pages/messages.jsp"/>
<form action="${pageContext.request.contextPath}/DoAuth.action" method="post">
  <p>User name: <input type="text" name="username" value="<s:property value="username"/>"/></p>
  <p>Password: <input type="password" name="password" value="<s:property value="password"/>"/></p>
  <p><input type="submit" value="Log in"/></p>
</form>
</body>
</html>

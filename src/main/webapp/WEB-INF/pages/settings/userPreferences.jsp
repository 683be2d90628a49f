<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>User preferences</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>User preferences</h1>
<form action="${pageContext.request.contextPath}/SaveUserPreferences.action" method="post">
  <p>User name: <input type="text" name="userName" value="<s:property value="userName"/>"/></p>
  <p>Password: <input type="password" name="passwordUpdate" value="<s:property value="password"/>"/>
     Confirm: <input type="password" name="passwordUpdateConfirm" value="<s:property value="passwordConfirm"/>"/></p>
  <p>Role: <select name="userRole"><s:iterator value="rolesOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select></p>
  <p>Language: <select name="localeName"><s:iterator value="localeOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select></p>
  <p>Time zone: <select name="timeZone"><s:iterator value="timeZoneOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator></select></p>
  <p><input type="submit" value="Save"/></p>
</form>
</body>
</html>

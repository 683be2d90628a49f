<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Users</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Users</h1>
<%-- The forms post to JSON actions: their answer is {"ret":true} or {"ret":false,"msg":...}. --%>
<table>
  <tr><th>User</th><th>Role</th><th>Edit</th><th></th></tr>
  <s:iterator value="users">
  <tr>
    <td><a href="${pageContext.request.contextPath}/GetUserDetails.action?userId=<s:property value="userId"/>"><s:property value="userName"/></a></td>
    <td><s:property value="userRole"/></td>
    <td>
      <form action="${pageContext.request.contextPath}/EditUser.action" method="post">
        <input type="hidden" name="userId" value="<s:property value="userId"/>"/>
        <input type="text" name="userName" value="<s:property value="userName"/>"/>
        <select name="role"><s:iterator value="%{rolesOptions}"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select>
        Password: <input type="password" name="password"/> Confirm: <input type="password" name="passwordConfirm"/>
        <input type="submit" value="Save"/>
      </form>
    </td>
    <td>
      <s:if test="(!admin || showDeleteAdmin) && (!agent || showDeleteAgent)">
      <form action="${pageContext.request.contextPath}/DeleteUser.action" method="post">
        <input type="hidden" name="userId" value="<s:property value="userId"/>"/><input type="submit" value="Delete"/>
      </form>
      </s:if>
    </td>
  </tr>
  </s:iterator>
</table>

<h2>New user</h2>
<form action="${pageContext.request.contextPath}/CreateUser.action" method="post">
  <p>User name: <input type="text" name="userName"/></p>
  <p>Role: <select name="role"><s:iterator value="rolesOptions"><option value="<s:property value="value"/>"><s:property value="label"/></option></s:iterator></select></p>
  <p>Password: <input type="password" name="password"/> Confirm: <input type="password" name="passwordConfirm"/></p>
  <p><input type="submit" value="Create"/></p>
</form>
</body>
</html>

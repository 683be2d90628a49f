<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Notification</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Notification groups</h1>
<%-- The forms post to JSON actions: their answer is {"ret":true} or {"ret":false,"msg":...}. --%>
<table>
  <tr><th>Name</th><th>Recipients</th><th></th></tr>
  <s:iterator value="targets">
  <tr>
    <td><a href="${pageContext.request.contextPath}/GetNotification.action?id=<s:property value="id"/>"><s:property value="name"/></a></td>
    <td>
      <form action="${pageContext.request.contextPath}/UpdateNotification.action" method="post">
        <input type="hidden" name="id" value="<s:property value="id"/>"/>
        <input type="text" name="recipients" size="60" value="<s:property value="recipients"/>"/>
        <input type="submit" value="Save"/>
      </form>
    </td>
    <td>
      <form action="${pageContext.request.contextPath}/DeleteNotification.action" method="post">
        <input type="hidden" name="id" value="<s:property value="id"/>"/><input type="submit" value="Delete"/>
      </form>
    </td>
  </tr>
  </s:iterator>
</table>

<h2>New notification group</h2>
<form action="${pageContext.request.contextPath}/AddNotification.action" method="post">
  <p>Name: <input type="text" name="name"/></p>
  <p>Recipients (comma separated e-mail addresses): <input type="text" name="recipients" size="60"/></p>
  <p><input type="submit" value="Create"/></p>
</form>
</body>
</html>

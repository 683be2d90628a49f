<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Setup</title></head>
<body>
<h1>Setup</h1>
<s:include value="/WEB-INF/pages/messages.jsp"/>
<%-- DoSetup treats a field that is not sent as not asked for. --%>
<form action="${pageContext.request.contextPath}/DoSetup.action" method="post" enctype="multipart/form-data">
  <s:if test="!setupInfo.valid || setupInfo.expiredTrial">
    <h2>Subscription</h2>
    <p>Enter your subscription credentials or upload a product key.</p>
    <p>User name: <input type="text" name="credentialsUsername" value="<s:property value="credentialsUsername"/>"/></p>
    <p>Password: <input type="password" name="credentialsPassword" value="<s:property value="credentialsPassword"/>"/></p>
    <p>Confirm password: <input type="password" name="credentialsPasswordConfirm" value="<s:property value="credentialsPasswordConfirm"/>"/></p>
    <p>Product key: <input type="file" name="credentialsLicense"/></p>
  </s:if>
  <s:if test="!setupInfo.hasAdvisors">
    <h2>Advisors</h2>
    <p>Advisor bundle: <input type="file" name="advisorsJar"/></p>
  </s:if>
  <s:if test="!setupInfo.hasAdmin">
    <h2>Administrator</h2>
    <p>User name: <input type="text" name="adminUsername" value="<s:property value="adminUsername"/>"/></p>
    <p>Password: <input type="password" name="adminPassword" value="<s:property value="adminPassword"/>"/></p>
    <p>Confirm password: <input type="password" name="adminPasswordConfirm" value="<s:property value="adminPasswordConfirm"/>"/></p>
  </s:if>
  <s:if test="!setupInfo.hasAgent">
    <h2>Agent</h2>
    <p>User name: <input type="text" name="agentUsername" value="<s:property value="agentUsername"/>"/></p>
    <p>Password: <input type="password" name="agentPassword" value="<s:property value="agentPassword"/>"/></p>
    <p>Confirm password: <input type="password" name="agentPasswordConfirm" value="<s:property value="agentPasswordConfirm"/>"/></p>
  </s:if>
  <p><input type="submit" value="Complete setup"/></p>
</form>
</body>
</html>

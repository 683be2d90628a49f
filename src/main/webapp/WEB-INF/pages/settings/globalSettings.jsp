<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Global settings</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>Global settings</h1>

<h2>Server</h2>
<p>Host: <s:property value="hostName"/> (<s:property value="ip"/>), version <s:property value="appVersion"/>,
status <s:property value="status"/>, up since <s:date name="upSince" format="yyyy-MM-dd HH:mm:ss"/>.
Servers: <s:property value="serverCount"/>, agents: <s:property value="agentCount"/>.</p>

<h2>E-mail</h2>
<form action="${pageContext.request.contextPath}/SaveEmailSettings.action" method="post">
  <p><input type="checkbox" name="enableNotifications" value="true" <s:if test="isEnableNotifications()">checked="checked"</s:if>/>
     <input type="hidden" name="__checkbox_enableNotifications" value="true"/> Send e-mail notifications</p>
  <p>From address: <input type="text" name="fromAddress" value="<s:property value="fromAddress"/>"/></p>
  <p>SMTP server: <input type="text" name="smtpServer" value="<s:property value="smtpServer"/>"/></p>
  <p>SMTP login: <input type="text" name="smtpLogin" value="<s:property value="smtpLogin"/>"/></p>
  <p><input type="checkbox" name="smtpUpdatePassword" value="true" <s:if test="isSmtpUpdatePassword()">checked="checked"</s:if>/>
     <input type="hidden" name="__checkbox_smtpUpdatePassword" value="true"/> Change the SMTP password</p>
  <p>SMTP password: <input type="password" name="smtpPassword" value="<s:property value="smtpPassword"/>"/></p>
  <p>Confirm password: <input type="password" name="smtpPasswordConfirm" value="<s:property value="smtpPasswordConfirm"/>"/></p>
  <p>Send a test message to: <input type="text" name="testEmailAddress" value="<s:property value="testEmailAddress"/>"/></p>
  <p><input type="submit" value="Save"/></p>
</form>

<h2>SNMP</h2>
<form action="${pageContext.request.contextPath}/SaveSnmpSettings.action" method="post">
  <p><input type="checkbox" name="snmpEnabled" value="true" <s:if test="isSnmpEnabled()">checked="checked"</s:if>/>
     <input type="hidden" name="__checkbox_snmpEnabled" value="true"/> Send SNMP traps</p>
  <p>Target: <input type="text" name="snmpTarget" value="<s:property value="snmpTarget"/>"/></p>
  <p>Port: <input type="text" name="snmpPort" value="<s:property value="snmpPort"/>"/></p>
  <p>Community: <input type="text" name="snmpCommunityString" value="<s:property value="snmpCommunityString"/>"/></p>
  <p><input type="checkbox" name="snmpTest" value="true" <s:if test="isSnmpTest()">checked="checked"</s:if>/>
     <input type="hidden" name="__checkbox_snmpTest" value="true"/> Send test traps:
     <input type="checkbox" name="snmpTestUpDown" value="true" <s:if test="isSnmpTestUpDown()">checked="checked"</s:if>/>
     <input type="hidden" name="__checkbox_snmpTestUpDown" value="true"/> up/down
     <input type="checkbox" name="snmpTestAdvisor" value="true" <s:if test="isSnmpTestAdvisor()">checked="checked"</s:if>/>
     <input type="hidden" name="__checkbox_snmpTestAdvisor" value="true"/> advisor of severity
     <select name="snmpTestAdvisorSeverity">
       <s:iterator value="severityOptions"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator>
     </select>
     <input type="checkbox" name="snmpTestInternalError" value="true" <s:if test="isSnmpTestInternalError()">checked="checked"</s:if>/>
     <input type="hidden" name="__checkbox_snmpTestInternalError" value="true"/> internal error</p>
  <p><input type="submit" value="Save"/></p>
</form>

<h2>Subscription credentials</h2>
<form action="${pageContext.request.contextPath}/SaveMySQLNetworkCredentials.action" method="post">
  <p>User name: <input type="text" name="networkCredentialsUsername" value="<s:property value="networkCredentialsUsername"/>"/></p>
  <p>Password: <input type="password" name="networkCredentialsPassword" value="<s:property value="networkCredentialsPassword"/>"/></p>
  <p>Confirm password: <input type="password" name="networkCredentialsPasswordConfirm" value="<s:property value="networkCredentialsPasswordConfirm"/>"/></p>
  <p><input type="submit" value="Save"/></p>
</form>

<h2>Product key</h2>
<form action="${pageContext.request.contextPath}/UploadProductKey.action" method="post" enctype="multipart/form-data">
  <p>Key file: <input type="file" name="keyFile"/> <input type="submit" value="Upload"/></p>
</form>

<h2>Re-inventory</h2>
<form action="${pageContext.request.contextPath}/SaveReinventorySettings.action" method="post">
  <p>Every (hours)
    <select name="reinventoryFrequency">
      <s:iterator value="reinventoryOptionsData"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator>
    </select>
    <input type="submit" value="Save"/></p>
</form>

<h2>Purge</h2>
<form action="${pageContext.request.contextPath}/SavePurgeSettings.action" method="post">
  <p>Keep data for (days, 0: always)
    <select name="dataLifeSpan">
      <s:iterator value="lifeSpanOptionsData"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator>
    </select>
    and logs for (days, 0: always)
    <select name="logsLifeSpan">
      <s:iterator value="lifeSpanOptionsLogs"><option value="<s:property value="value"/>" <s:if test="selected">selected="selected"</s:if>><s:property value="label"/></option></s:iterator>
    </select>
    <input type="submit" value="Save"/></p>
</form>
</body>
</html>

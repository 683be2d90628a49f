<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>About</title></head>
<body>
<s:include value="/WEB-INF/pages/header.jsp"/>
<h1>About</h1>
<p>Version <s:property value="version"/></p>
<p>Monitored servers: <s:property value="numServers"/>, hosts: <s:property value="numHosts"/></p>
<s:if test="productInfo.showTimeRemaining">
  <p>Subscription (<s:property value="productInfo.subscriptionLevels"/>) ends on <s:date name="productInfo.accountStatus.expiration" format="yyyy-MM-dd"/>.</p>
</s:if>
</body>
</html>

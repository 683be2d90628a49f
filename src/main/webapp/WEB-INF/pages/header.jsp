<%-- Navigation, subscription notices and messages of the pages behind the login. --%>
<%@ taglib prefix="s" uri="/struts-tags" %>
<div class="header">
  <a href="${pageContext.request.contextPath}/Dashboard.action">Dashboard</a> |
  <a href="${pageContext.request.contextPath}/Events.action">Events</a> |
  <a href="${pageContext.request.contextPath}/Graphs.action">Graphs</a> |
  <a href="${pageContext.request.contextPath}/ManageRules.action">Advisors</a> |
  <a href="${pageContext.request.contextPath}/ReplicationMonitoring.action">Replication</a> |
  Settings:
  <a href="${pageContext.request.contextPath}/GlobalSettings.action">Global</a>
  <a href="${pageContext.request.contextPath}/ManageServers.action">Servers</a>
  <a href="${pageContext.request.contextPath}/ManageUsers.action">Users</a>
  <a href="${pageContext.request.contextPath}/Notification.action">Notification</a>
  <a href="${pageContext.request.contextPath}/Logs.action">Logs</a>
  <a href="${pageContext.request.contextPath}/UserPreferences.action">Preferences</a> |
  <a href="${pageContext.request.contextPath}/Help.action">Help</a> |
  <a href="${pageContext.request.contextPath}/About.action">About</a> |
  <a href="${pageContext.request.contextPath}/Logout.action">Log out <s:property value="user.userName"/></a>
</div>
<s:if test="productInfo.showTrialExpireWarning">
  <form action="${pageContext.request.contextPath}/AcknowledgeTrialExpireWarning.action" method="post">
    <p class="notice">Your trial subscription ends on <s:date name="productInfo.accountStatus.expiration" format="yyyy-MM-dd"/>.
    <input type="hidden" name="redirect" value="true"/><input type="submit" value="OK"/></p>
  </form>
</s:if>
<s:if test="productInfo.showExpiredNotice">
  <form action="${pageContext.request.contextPath}/AcknowledgeExpiredNotice.action" method="post">
    <p class="error">Your subscription (<s:property value="productInfo.expiredSubscriptionLevels"/>) has expired.
    <input type="hidden" name="redirect" value="true"/><input type="submit" value="OK"/></p>
  </form>
</s:if>
<s:if test="productInfo.showExpiringNotice">
  <p class="notice">Your subscription (<s:property value="productInfo.subscriptionLevels"/>) ends on <s:date name="productInfo.accountStatus.expiration" format="yyyy-MM-dd"/>.</p>
</s:if>
<s:include value="/WEB-INF/pages/messages.jsp"/>

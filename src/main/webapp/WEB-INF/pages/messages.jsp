<%-- The notices and errors of the request; both are shown once and then dropped. --%>
<%@ taglib prefix="s" uri="/struts-tags" %>
<s:iterator value="actionErrors"><p class="error"><s:property /></p></s:iterator>
<s:iterator value="actionMessages"><p class="notice"><s:property /></p></s:iterator>

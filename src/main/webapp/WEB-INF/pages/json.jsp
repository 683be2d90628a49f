<%@ page contentType="application/json; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><s:property value="json" escape="false"/>

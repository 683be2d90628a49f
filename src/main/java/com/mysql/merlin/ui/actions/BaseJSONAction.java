package com.mysql.merlin.ui.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.json.JSONObject;

/**
 * Base class for JSON output actions
 *
 */
public abstract class BaseJSONAction extends BaseAction implements
  ServletRequestAware {

  private static final long serialVersionUID = 1L;

  /**
   * JSON string
   */
  protected String json;

  /**
   * JSON generator
   */
  protected JSONObject jsonContainer = new JSONObject();

  /**
   * servlet request
   */
  protected HttpServletRequest request;

  /**
   * JSON
   */
  public static final String JSON = "json";

  /**
   * JSON errors
   */
  protected List<String> errors = new ArrayList<String>();

  /**
   * safe errors
   */
  protected Map<Object, String> safeErrors = new HashMap<Object, String>();

  /**
   * add json error
   *
   * @param message the error message
   */
  protected void addJsonError(String message) {
    errors.add(message);
  }

  /**
   * add json error
   *
   * @param e the exception to report
   */
  protected void addJsonError(Exception e) {
    if (Boolean.getBoolean("TODO")) {
      e.printStackTrace();
    }
    String message = e.getMessage();
    // An exception with no message is still reported, through its toString.
    if (message != null) {
      errors.add(message.toString());
    } else {
      errors.add(e.toString());
    }
  }

  /**
   * check for json errors
   *
   * @return flag
   */
  protected boolean hasJsonErrors() {
    return errors.size() > 0;
  }

  /**
   * @see com.opensymphony.xwork2.ActionSupport#hasErrors()
   */
  @Override
  public boolean hasErrors() {
    // JSON errors count as errors along with the ones from the superclass.
    return super.hasErrors() || hasJsonErrors();
  }

  /**
   * add safe json error
   *
   * @param id the error id
   * @param message the error message
   */
  protected void addJsonSafeError(Object id, String message) {
    // Using the same id again replaces the earlier message.
    safeErrors.put(id, message);
  }

  /**
   * @return the json
   */
  public String getJson() {
    return json;
  }

  /**
   * @return the JSON errors
   */
  public Collection<?> getJsonErrors() {
    return errors;
  }

  /**
   * @see org.apache.struts2.interceptor.ServletRequestAware#setServletRequest
   *      (javax.servlet.http.HttpServletRequest)
   */
  public void setServletRequest(HttpServletRequest request) {
    this.request = request;
  }

  /**
   * Returns the json result object
   *
   * @return the json result name
   */
  protected String getResult() {
    // Errors are joined with newlines, e.g. ["a", "b"] gives msg "a\nb" with ret false. With no
    // errors, only ret true is put.
    if (errors.size() > 0) {
      String errorString = "";
      for (int i = 0; i < errors.size(); i++) {
        if (i > 0) {
          errorString += "\n";
        }
        errorString += errors.get(i);
      }
      jsonContainer.put("msg", errorString);
      jsonContainer.put("ret", false);
    } else {
      jsonContainer.put("ret", true);
    }

    // jsonContainer is reused, so calling this again serializes any keys that are already in it.
    json = jsonContainer.toString();
    return JSON;
  }
}

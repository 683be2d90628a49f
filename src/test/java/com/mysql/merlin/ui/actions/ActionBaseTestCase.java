package com.mysql.merlin.ui.actions;

import com.mysql.etools.ApplicationFactory;
import com.mysql.merlin.UITestFakeService;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.ActionProxyFactory;
import com.opensymphony.xwork2.ObjectFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import junit.framework.TestCase;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.spring.StrutsSpringObjectFactory;
import org.apache.struts2.tiles.StrutsTilesListener;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Base class of all action tests. It provides various generic methods to create
 * test actions and associated tool methods.
 */
public abstract class ActionBaseTestCase extends TestCase
{
	// Used to record messages found in action.
	private Collection<?> messages = null;
	// Used to intercept and execute actions during tests. It serves to
	// distinguish actions and their results from each other.
	protected ActionProxy proxy = null;
	// The HTTP request is required as context for our actions. We have to add
	// it manually to the action context to serve effectively as a base for our
	// actions.
	protected MockHttpServletRequest request;
	// The same applies to the HTTP response. This is also a part of the action
	// context.
	protected MockHttpServletResponse response;
	// All generated actions have access to a session. However, we provide it
	// externally here -> not part of the action yet. Later this session object
	// will be added to the action (this here is the real session).
	// The session (well, a map) needs to be static to allow inter-test method
	// state transfers.
	private static Map<String, Object> sessionMap = new HashMap<String, Object>();
	// The dispatcher handles interceptions and redirections. It is injected
	// into the action context.
	protected static Dispatcher dispatcher;
	// Servlet context is required to let the dispatcher operate and the request
	// / response objects to work properly. The application context is stored
	// in it, too.
	protected static MockServletContext servletContext;
	//Service used by all actions automatically
	protected UITestFakeService service;
        
	/**
	 * Runs once per class load, so all tests share this servlet context, Spring context and
	 * dispatcher. Only the session map is reset per test.
	 */
	static
	{
		/*
		 * Initialization in static block means that this will be performed only
		 * once (for all tests).
		 */
		FileSystemResourceLoader loader = new FileSystemResourceLoader();
		// This is a relative location. It is resolved in the web application folder, which the
		// FileSystemResourceLoader finds from the working directory, so tests start in the project root.
		String[] config = {"WEB-INF/applicationContext.xml"};
		
		servletContext = new MockServletContext("src/main/webapp", loader);
                
                // we must add the application context prior passing this object to various construction
   
		// application context (for spring based assembly)
                XmlWebApplicationContext appContext = new XmlWebApplicationContext();
                appContext.setServletContext(servletContext);
                appContext.setConfigLocations(config);
                // refresh() loads the beans now. It must run before the context is published below
                // and before the Struts object factory looks it up.
                appContext.refresh();
                // set this into servlet context
                servletContext.setAttribute(
                WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE,
                appContext);
                
		// Must be set before the Tiles listener initializes, since the listener reads it from this
		// context.
		servletContext.addInitParameter("org.apache.tiles.DEFINITIONS_CONFIG", "WEB-INF/tiles.xml");
		// define the tiles listener
		StrutsTilesListener tilesListener = new StrutsTilesListener();
		ServletContextEvent event = new ServletContextEvent(servletContext);
		// emulate tiles initialization (so they will be recognized in the test)
		tilesListener.contextInitialized(event);
		
		// provide struts with an object factory (here Spring) which is asked
		// for new action/interceptor instances
		StrutsSpringObjectFactory ssf = new StrutsSpringObjectFactory("auto", "true", servletContext);
		// Registered globally before the dispatcher is built, so actions and interceptors are
		// obtained from Spring.
		ObjectFactory.setObjectFactory(ssf);
		
		// prepare framework class
		dispatcher = new Dispatcher(servletContext, new HashMap<String, String>());
		dispatcher.init();
		// Registers this dispatcher so framework code calling Dispatcher.getInstance() finds it.
		Dispatcher.setInstance(dispatcher);
	}
	
	/**
	 * Returns number of objects contained on session as attribute.
	 * @return number of session entries
	 */
	protected static int getSessionMapSize()
	{
		return sessionMap.size();
	}
	
	/**
	 * Attempts to return a session value. If no such value exists, this method returns null.
	 * @param name
	 * @return the session value or null
	 */
	protected static Object getSessionValue(String name)
	{
		// Returns null both for a missing key and for a key stored with a null value.
		if (sessionMap.containsKey(name)) {
			return sessionMap.get(name);
		} else {
			return null;
		}
	}
	
	/**
	 * Simulates a login by putting the id of the named user into the session.
	 * @param userName
	 */
	protected void logIn(String userName)
	{
		// Stores the id under "userId", the key that AuthenticationInterceptor and Auth read. The
		// named user must exist in the fake service.
		sessionMap.put("userId", service.getUser(userName).getUserId());
	}
        
	/**
	 * Simulates a logout (clears user from session).
	 */
	protected static void logOut()
	{
		// Only the login key is removed. Other session entries stay for the rest of the test.
		sessionMap.remove("userId");
	}
	
	/**
	 * Attempts to locate an entry in the session. If it exists, this method returns true,
	 * false otherwise.
	 * @param name
	 * @return whether the session contains the entry
	 */
	protected static boolean sessionContains(String name)
	{
		return sessionMap.containsKey(name);
	}
	
	/**
	 * Sets a session variable to a specified value.
	 * @param name
	 * @param value
	 */
	protected static void setSessionValue(String name, Object value)
	{
		// Writes the shared map that createAction hands to actions, so later executions in the
		// same test see the value.
		sessionMap.put(name, value);
	}
	
	/**
	 * Linked to a localized error message. The l10n system will attempt
	 * localization, but fall back to plain id if none was found.
	 * 
	 * @param error
	 *            The message id to check for.
	 */
	protected void assertHasLocalizedError(String error)
	{
		assertHasLocalizedError(error, null);
	}
	
	/**
	 * Similar to {@link #assertHasLocalizedError(String)}, but allows to specify parameters
	 * passed to the error message. Tests against the localized string and not the
	 * key.
	 * 
	 * @param error
	 *            The message id to check for.
	 * @param parameters Optional parameters for error key.
	 */
	protected void assertHasLocalizedError(String error, Object parameters)
	{
		BaseAction action = (BaseAction) proxy.getAction();
		String message = action.getTxt(error, parameters);
		assertNotNull(message);
		assertTrue(message.length() > 0);
		// getTxt falls back to the key itself when no text exists, so equality means the key is
		// undefined.
		if (message.equals(error) ) {
			fail("Message id " + error + " unknown");
		} else {
			assertHasError(message);
		}
	}
        
        /**
	 * Tests against the localized string and not the key for JSON results.
	 * 
	 * @param error
	 *            The message id to check for.
	 */
	protected void assertHasLocalizedJsonError(String error)
	{
		assertHasLocalizedJsonError(error, null);
	}
        
        /**
	 * Similar to {@link #assertHasLocalizedJsonError(String)}, but allows to specify parameters
	 * passed to the error message. Tests against the localized string and not the
	 * key for JSON results.
	 * 
	 * @param error
	 *            The message id to check for.
	 * @param parameters Optional parameters for error key.
	 */
	protected void assertHasLocalizedJsonError(String error, Object parameters)
	{
		BaseJSONAction action = (BaseJSONAction) proxy.getAction();
		String message = action.getTxt(error, parameters);
		assertNotNull(message);
		assertTrue(message.length() > 0);
		// This is the same key-fallback check, applied to the JSON error list.
		if (message.equals(error) ) {
			fail("Message id " + error + " unknown");
		} else {
			assertHasJsonError(message);
		}
	}
	
	/**
	 * Linked to a localized message.
	 * 
	 * @param message
	 *            The message id to check for.
	 */
	protected void assertHasLocalizedMessage(String message)
	{
		assertHasLocalizedMessage(message, null);
	}
	
	/**
	 * Similar to {@link #assertHasLocalizedMessage(String)}, but allows to specify parameters
	 * passed to the message. Tests against the localized string and not the
	 * key.
	 * 
	 * @param messageId
	 *            The message id to check for.
	 * @param parameters Optional parameters for message key.
	 */
	protected void assertHasLocalizedMessage(String messageId, Object parameters)
	{
		BaseAction action = (BaseAction) proxy.getAction();
		// Passes on a cached collection even when the current action has no messages.
		assertTrue("Action has no messages, although expected.", action.hasActionMessages() || messages != null);
		// Messages are read once per test instance. Later calls, even after another createAction,
		// check this first collection.
		if (messages == null) {
			messages = action.getActionMessages();
		}
		String message = action.getTxt(messageId, parameters);
		assertNotNull(message);
		assertTrue(message.length() > 0);
		if (message.equals(messageId) ) {
			fail("Message id " + messageId + " unknown");
		} else {
			assertHasMessage(message);
		}
	}
	
	/**
	 * Assert if the desired <i>message</i> was added to the action messages
	 * collection. Please note that an action which is to be tested must have
	 * been processed before this method is called.
	 * 
	 * @param message
	 *            The expected message to check for.
	 */
	protected void assertHasMessage(String message)
	{
		BaseAction action = (BaseAction) proxy.getAction();
		assertTrue("Action has no messages, although expected.", action.hasActionMessages() || messages != null);
		if (messages == null) {
			messages = action.getActionMessages();
		}
		Iterator<?> i = messages.iterator();
		while (i.hasNext()) {
			Object entry = i.next();
			// Exact string match, so pass already localized text rather than a key.
			if (message.equals(entry)) {
				return;
			}
		}
		fail("Message \"" + message + "\" not found.");
	}
	
	/**
	 * Assert if the desired <i>message</i> was added to the action errors
	 * collection. Please note that an action which is to be tested must have
	 * been processed before this method is called.
	 * 
	 * @param message
	 *            The expected error message to check for.
	 */
	protected void assertHasError(String message)
	{
		BaseAction action = (BaseAction) proxy.getAction();
		// Fails early when the action holds no errors at all, which gives a clearer message than
		// "not found".
		assertTrue("Action has no errors, although expected.", action.hasErrors());
		Collection<?> errors = action.getActionErrors();
		Iterator<?> i = errors.iterator();
		while (i.hasNext()) {
			Object entry = i.next();
			if (message.equals(entry)) {
				return;
			}
		}
		fail("Error \"" + message + "\" not found.");
	}
        
        /**
         * Assert if the desired <i>message</i> was added to the JSON errors
	 * collection. Please note that an action which is to be tested must have
	 * been processed before this method is called.
         * 
         * @param message
         */
        protected void assertHasJsonError(String message) {
            BaseJSONAction action = (BaseJSONAction) proxy.getAction();
            assertTrue("Action has no JSON errors, although expected.",
                    action.hasErrors());
            // Only the JSON error list is searched. Plain action errors do not satisfy this
            // assertion.
            Collection<?> errors = action.getJsonErrors();
            Iterator<?> i = errors.iterator();
            while (i.hasNext()) {
                Object entry = i.next();
                if (message.equals(entry)) {
                    return;
                }
            }
            fail("Error \"" + message + "\" not found.");
        }
	
	/**
	 * Assert that the action's JSON result matches the expected string. Please note
	 * that an action which is to be tested must have been processed before this
	 * method is called.
	 * 
	 * @param result Expected
	 * @param action
	 */
	protected void assertJsonResult(String result, BaseJSONAction action)
	{            
		// Compares the raw JSON text exactly. It is null when the action produced no JSON, as on
		// redirects.
		assertEquals(result, action.json);
	}
	
	/**
	 * Assert if the generated text matches a string retrieved by action, <tt>List</tt> parameters.
	 * 
	 * @param textKey Localized text string identifier.
	 * @param parameters Parameters to insert into text string.
	 * @param text
	 */
	protected void assertSameText(String textKey, List<Object> parameters, String text)
	{
		// A null Object parameter makes loadText use the list.
		String expectedText = loadText(textKey, null, parameters);
		assertNotSame("Could not find text specified by key: \"" + textKey + "\".", expectedText, textKey);
		assertEquals(expectedText, text);
	}
	
	/**
	 * Assert if the generated text matches a string retrieved by action, <tt>Object</tt> parameter.
	 * 
	 * @param textKey Localized text string identifier.
	 * @param parameter Parameter to insert into text string.
	 * @param text
	 */
	protected void assertSameText(String textKey, Object parameter, String text)
	{
		String expectedText = loadText(textKey, parameter, null);
		assertNotSame("Could not find text specified by key: \"" + textKey + "\".", expectedText, textKey);
		assertEquals(expectedText, text);
	}
	
	/**
	 * Assert if the generated text matches a string retrieved by action, ignoring parameters.
	 * 
	 * @param textKey Localized text string identifier.
	 * @param text
	 */
	protected void assertSameText(String textKey, String text)
	{
		String expectedText = loadText(textKey, null, null);
		assertNotSame("Could not find text specified by key: \"" + textKey + "\".", expectedText, textKey);
		assertEquals(expectedText, text);
	}
	
	/**
	 * Re-usable method for object creation. You should call this method from every
	 * action test because it will return a proxied action with all properties set
	 * correctly. It's more than just <code>new SomeAction()</code>.
	 * 
	 * @param clazz
	 * @param namespace
	 * @param name
	 * @return the proxied action, or null if it is not of type clazz
	 * @throws Exception
	 */
	protected <T> T createAction(Class<T> clazz, String namespace, String name)
		throws Exception
	{
		return createAction(clazz, namespace, name, null);
	}
	
	/**
	 * Re-usable method for object creation. This version allows to set a method
	 * to be associated with this object.
	 * 
	 * @param clazz
	 * @param namespace
	 * @param name
	 * @param methodName
	 * @return the proxied action, or null if it is not of type clazz
	 * @throws Exception
	 */
	protected <T> T createAction(Class<T> clazz, String namespace, String name, String methodName)
		throws Exception
	{
		// No extra context is passed. The result is executed, and the ActionContext is kept after
		// execution so tests can inspect the action and session afterwards.
		proxy = dispatcher.getContainer().getInstance(ActionProxyFactory.class)
			.createActionProxy(namespace, name, null, true, false);
		
		proxy.setMethod(methodName);
		
		// empty the parameters list to match empty map from proxy
		proxy.getInvocation().getInvocationContext().setParameters(new HashMap<String, Object>());
		
		// All actions share the static map, so session writes persist across actions within a test
		// and are readable through getSessionValue.
		proxy.getInvocation().getInvocationContext().setSession(sessionMap);
		
		// Made current for this thread so framework lookups during execute() see this session and
		// these parameters.
		ActionContext.setContext(proxy.getInvocation().getInvocationContext());
		
		// add servlet context for path lookups and lookup
		request = new MockHttpServletRequest();
		// Namespace "/" or "" with name "About" both give "/About.action"; "/settings" gives
		// "/settings/About.action".
		String pathIntroducer = namespace.endsWith("/") ? namespace : namespace + "/";
		request.setServletPath(pathIntroducer + name + ".action");
		
		response = new MockHttpServletResponse();
		
		// These calls store into the current action context, so they must follow
		// ActionContext.setContext.
		ServletActionContext.setRequest(request);
		ServletActionContext.setResponse(response);
		ServletActionContext.setServletContext(servletContext);
		
		// don't use class-based assertion, because class is not always clazz type
		if (proxy.getAction().getClass().equals(clazz)) {
			BaseAction action = (BaseAction) proxy.getAction();
			// Gives the action the same map the invocation context holds, so its session field and
			// the interceptors agree.
			action.setSession(sessionMap);
			return (T) action;
		}
		
		// Callers that only use the proxy can ignore the return value.
		return null;
	}
	
	/**
	 * Retrieve localized string using action. Parameters can be specified as Object or
	 * List to replace {0} elements in found text; the Object parameter takes precedence.
	 * 
	 * @param textKey
	 * @param parameter
         * @param parameters
	 */
	protected String loadText(String textKey, Object parameter, List<Object> parameters)
	{
		BaseAction action = (BaseAction) proxy.getAction();
		String text = null;
		
		// A non-null single parameter wins, and the list is then ignored.
		if (parameter != null) {
			text = action.getTxt(textKey, parameter);
		} else {
            text = action.getTxt(textKey, parameters);
        }
		
		assertNotSame(text, textKey, "Could not find text specified by key: \"" + textKey + "\".");
		
		return text;
	}
	
	/**
	 * Order matters. The session is cleared before logging in, and the service is installed before
	 * logIn reads from it. Every test therefore starts with admin logged in.
	 */
	protected void setUp() throws Exception
	{
		super.setUp();
		
		// Set before any action runs, so AWT-based code used during tests works without a display.
		System.setProperty("java.awt.headless", "true");
		
		// clean session
		sessionMap.clear();
		
		//This should be the default test service
		service = new UITestFakeService();
		// A fresh fake service per test discards state left by earlier tests. Actions created
		// afterwards use this instance.
		ApplicationFactory.setInstance(service);
		
		//Log in as admin by default
		logIn("admin");
	}
}

/*
 * Tests the licence key upload action with multipart requests built by UploadBaseTestCase.
 * prepareRequestWrapper attaches the named test key file under the "keyFile" field before
 * proxy.execute runs the action. The active tests check that bad files return INPUT.
 */
package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.ui.actions.UploadBaseTestCase;

import java.io.File;
import java.util.Map;

public class UploadProductKeyTest extends UploadBaseTestCase {
	private UploadProductKey uploadProductKeyAction;

	/*
	 * @see ActionBaseTestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		uploadProductKeyAction = createAction(UploadProductKey.class, "",
				"UploadProductKey");
	}

	// Switched off: it needs a licence key that verifies, and no test key does.
	public void x_testUploadProductKey() throws Exception {

		// The returned map holds the parsed upload parameters: the files, their content types and
		// their file names.
		Map<Object, Object> parameters = prepareRequestWrapper(
				new String[] { "keyFile" },
				new String[] { "TestLicenseKey.key" });

		proxy.execute();

		assertTrue(!uploadProductKeyAction.hasErrors());

		// One entry for each of keyFile, keyFileContentType and keyFileFileName.
		assertEquals(3, parameters.size());

		File[] files = (File[]) parameters.get("keyFile");
		String[] fileContentTypes = (String[]) parameters
				.get("keyFileContentType");
		String[] fileRealFilenames = (String[]) parameters
				.get("keyFileFileName");

		assertNotNull(files);
		assertNotNull(fileContentTypes);
		assertNotNull(fileRealFilenames);

		assertEquals(1, files.length);
		assertEquals(1, fileContentTypes.length);
		assertEquals(1, fileRealFilenames.length);

		assertEquals("text/plain", fileContentTypes[0]);
		assertNotNull("TestLicenseKey.key", fileRealFilenames[0]);
	}

	public void testUploadProductKeyWithInvalidContent() throws Exception {
		// Only the INPUT result is checked, not which error caused it.
		prepareRequestWrapper(new String[] { "keyFile" },
				new String[] { "InvalidTestLicenseKey.key" });

		String result = proxy.execute();
		assertEquals("input", result);
	}

	public void testUploadProductKeyWithEmptyFilename() throws Exception {
		// Despite the test's name, one file is uploaded; it is rejected for content, so it is
		// shorter than the action's 60-byte minimum.
		prepareRequestWrapper(new String[] { "keyFile" },
				new String[] { "EmptyTestLicenseKey.key" });
		String result = proxy.execute();
		assertEquals("input", result);
		assertHasLocalizedError("settings.global.error.invalidKeyFileContent");
	}
}

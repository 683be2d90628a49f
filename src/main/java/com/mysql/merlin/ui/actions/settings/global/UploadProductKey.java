/*
 * Imports a licence key uploaded as a file. The request must be multipart and carry exactly one
 * file under "keyFile", at least 60 bytes long; otherwise INPUT is returned with an error. The
 * file text goes to importLicenseKey. A MySQLNetworkException from it returns INPUT with its
 * message, and any other exception gives ERROR.
 */
package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.server.network.dao.MySQLNetworkException;
import com.mysql.merlin.ui.actions.BaseAction;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

public class UploadProductKey extends BaseAction {

	private static final long serialVersionUID = 1L;

	@Override
	public String execute() throws Exception {
		try {
			File keyFile = null;
			// A request that isn't multipart fails this cast, and that ends in ERROR.
			MultiPartRequestWrapper multipartRequest = (MultiPartRequestWrapper) ServletActionContext
					.getRequest();
			File[] files = multipartRequest.getFiles("keyFile");
			// Zero files, or more than one, count as an invalid file name.
			if ((files != null) && (files.length == 1)) {
				keyFile = files[0];
				// Files under 60 bytes are rejected before they are read.
				if (keyFile.length() < 60) {
					addActionError(getTxt("settings.global.error.invalidKeyFileContent"));
				}
			} else {
				addActionError(getTxt("settings.global.error.invalidFileName"));
			}

			if (hasErrors()) {
				return INPUT;
			}
			// The file is read with the platform's default charset.
			String data = FileUtils
					.readFileToString(keyFile);

			// import the key file contents as licence
			try {
				getApplicationService().importLicenseKey(data);
			} catch (MySQLNetworkException e) {
				addActionError(e.getMessage());
				return INPUT;
			}

			addActionMessage(getTxt("settings.global.productkey.notice.saved"));
			return SUCCESS;
		} catch (Exception e) {
			setException(e);
			return ERROR;
		}
	}
}

package com.mysql.merlin.util.common;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class NetworkingValidations
{
    /**
     * Strict RFC 822 syntax check of one address, as the notification mailer checks it.
     */
    public static boolean isValidEmailAddress(String address)
    {
        try {
            new InternetAddress(address, true);
            return true;
        } catch (AddressException e) {
            return false;
        }
    }
}

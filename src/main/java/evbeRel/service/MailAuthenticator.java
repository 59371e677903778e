/*
 * Answers the mail session's login request with the user name and password currently stored in the
 * application settings.
 */
package evbeRel.service;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

import evbeRel.model.Settings;

final class MailAuthenticator extends Authenticator {

    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(Settings.getInstance().getMailUser(),
                Settings.getInstance().getMailPassword());
    }
}

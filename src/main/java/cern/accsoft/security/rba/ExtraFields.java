package cern.accsoft.security.rba;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A set of additional information of an access token: token type, a hint on which roles are included in the token role
 * set, a date limit till when to get a token re-newed.
 */
public class ExtraFields {
	private static final DateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private final TokenType tokenType;
	private final Role[] rolesHint;
	private final Date renewTill;

	public ExtraFields(TokenType tokenType, final Role[] rolesHint, final Date renewTill) {
		this.tokenType = tokenType;
		this.rolesHint = rolesHint;
		this.renewTill = renewTill;
	}

	/**
	 * @return token type
	 */
	public TokenType getTokenType() {
		return tokenType;
	}

	/**
	 * Gets the roles hint (a subset of the ones contained in the user principal)
	 * 
	 * @return a copy of the roles hint array or <code>null</code> if not set
	 */
	public Role[] getRolesHint() {
		return rolesHint == null ? null : rolesHint.clone();
	}

	/**
	 * @return a copy of the deadline date, or <code>null</code> if not set
	 */
	public Date getRenewTill() {
		return renewTill == null ? null : (Date) renewTill.clone();
	}

	@Override
	public String toString() {
		StringBuffer buf = null;
		if (rolesHint != null) {
			buf = new StringBuffer();
			buf.append("[");
			for (Role role : rolesHint) {
				if (buf.length() > 1) {
					buf.append(",");
				}
				buf.append(role);
			}
			buf.append("]");
		}

		String renew = null;
		if (renewTill != null) {
			synchronized (DATE_FMT) {
				renew = DATE_FMT.format(renewTill);
			}
		}
		return "ExtraFields[type=" + tokenType + ";roles-hint=" + buf + ";renew-till=" + renew + "]";
	}
}

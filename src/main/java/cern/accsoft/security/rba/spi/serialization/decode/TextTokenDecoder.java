/*
 * Parses a text-format token into a SerializedTokenFieldsImpl. decodeImpl uses TokenSerialization
 * to split the input into signature and body, keeps both, and reads the body with a Serializer by
 * fixed tag names. If an ExtraFields tag is present, its bytes go to decodeExtraFields. That
 * method parses them with a second Serializer into a token type, optional role hints and an
 * optional renewal date.
 */
package cern.accsoft.security.rba.spi.serialization.decode;

import cern.accsoft.security.rba.ExtraFields;
import cern.accsoft.security.rba.Role;
import cern.accsoft.security.rba.RoleUtils;
import cern.accsoft.security.rba.TokenType;
import cern.accsoft.security.rba.serialization.TokenSerialization;
import cern.accsoft.security.rba.serialization.decode.SerializedTokenFields;
import cern.accsoft.security.rba.spi.RoleImpl;
import cern.cmw.serializer.Serializer;

import java.util.Date;

public class TextTokenDecoder extends AbstractTokenDecoder {

    @Override
    protected SerializedTokenFields decodeImpl(byte[] encoded) {
        SerializedTokenFieldsImpl fields = new SerializedTokenFieldsImpl();

        fields.setSignature(TokenSerialization.extractSignature(encoded));

        byte[] body = TokenSerialization.extractBody(encoded);
        fields.setBody(body);

        // The body is parsed as text; the raw bytes set just above stay untouched.
        String encodedBodyStr = TokenSerialization.toString(body);

        Serializer decoder = new Serializer(encodedBodyStr);

        fields.setSerialId(decoder.getInt("SerialId"));
        fields.setAuthenticationTime(decoder.getInt("AuthenticationTime"));
        fields.setExpirationTime(decoder.getInt("ExpirationTime"));

        fields.setApplicationName(decoder.getString("ApplicationName"));
        fields.setApplicationCritical(decoder.getBool("ApplicationCritical"));
        fields.setApplicationTimeout(decoder.getInt("ApplicationTimeout"));

        fields.setLocationName(decoder.getString("LocationName"));
        fields.setLocationAddress(decoder.getByteArray("LocationAddress"));
        fields.setLocationAuthReq(decoder.getBool("LocationAuthReq"));

        fields.setUserName(decoder.getString("UserName"));

        fields.setRoles(RoleUtils.createRoles(decoder.getStringArray("Roles")));

        // ExtraFields is the only tag in the body checked with exists before it is read; the tags
        // above are read directly.
        if (decoder.exists("ExtraFields")) {
            fields.setExtraFields(decodeExtraFields(decoder.getByteArray("ExtraFields")));
        }

        return fields;
    }

    private ExtraFields decodeExtraFields(byte[] encoded) {
        // Null or empty extra-field bytes give null, so the token's extraFields stays null too.
        if (encoded == null || encoded.length == 0) {
            return null;
        }

        String encodedStr = TokenSerialization.toString(encoded);

        Serializer decoder = new Serializer(encodedStr);

        // The byte is an index turned into a TokenType by fromIndex at the end.
        byte tokenType = decoder.getByte("TokenType");

        String[] rolesNames = null;
        if (decoder.exists("RolesHint")) {
            rolesNames = decoder.getStringArray("RolesHint");
        }

        int[] rolesExpiration = null;
        if (decoder.exists("RolesExpiration")) {
            rolesExpiration = decoder.getIntArray("RolesExpiration");
        }

        Role[] rolesHint = null;
        // Hints are built only when both arrays exist and have equal length, pairing them by
        // index. For example, 2 names with 3 expirations give null hints rather than a partial
        // list.
        if (rolesNames != null && rolesExpiration != null && rolesNames.length == rolesExpiration.length) {
            rolesHint = new Role[rolesNames.length];
            for (int i = 0; i < rolesHint.length; i++) {
                rolesHint[i] = new RoleImpl(rolesNames[i], rolesExpiration[i]);
            }
        }

        Date renewTill = null;
        if (decoder.exists("RenewTill")) {
            // The long goes straight to Date, which reads it as milliseconds since the epoch.
            renewTill = new Date(decoder.getLong("RenewTill"));
        }

        return new ExtraFields(TokenType.fromIndex(tokenType), rolesHint, renewTill);
    }

}

/*
 * Builds the identity sent to CIS, and combines the reply with that request to get the identity to
 * store.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

class MergeHelper {

    /**
     * The identity sent to CIS: the stored values, if any, with the given user id.
     */
    Identity createRequest(Identity stored, String userId) {
        if (stored == null) {
            // With nothing stored, the request has zero id, version and tracking values, no
            // environment id or token, and the given user id.
            return new Identity(0L, 0, null, userId, null, 0, 0, false);
        }
        return new Identity(stored.id, stored.version, stored.environmentId, userId,
                stored.jweToken, stored.doTrackingUser, stored.doTrackingApp, false);
    }

    /**
     * The identity to store after a CIS reply: environment id, token and tracking flag from the
     * reply; the reply's user id, or the request's when the reply has none; the rest from the
     * request.
     */
    Identity merge(Identity request, Identity reply) {
        // For example, a request user id "u1" with an empty reply user id gives "u1", while a
        // reply user id "u2" wins. The last argument is true here and false in createRequest.
        String userId = TextUtils.isEmpty(reply.userId) ? request.userId : reply.userId;
        return new Identity(request.id, request.version, reply.environmentId, userId,
                reply.jweToken, request.doTrackingUser, reply.doTrackingApp, true);
    }
}

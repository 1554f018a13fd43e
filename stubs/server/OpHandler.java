// Stand-in for the app's backend: one operationType of the single API endpoint.
package server;

import java.util.Map;

/** Computes the reply fields of one operationType (without resultStatus) or throws ApiFailure. */
public interface OpHandler {
    Map<String, Object> handle(ApiRequest request) throws ApiFailure;
}

// Stand-in for the JD open API SDK's client type: the library reads a client's fields, it calls no method on it.
package com.jd.open.api.sdk;

/**
 * Declares no methods here, unlike the SDK's JdClient, which declares execute.
 */
public interface JdClient {
}

// Stand-in for the JD open API SDK's base of every response class.
package com.jd.open.api.sdk.response;

import java.io.Serializable;

public abstract class AbstractResponse implements Serializable {
}

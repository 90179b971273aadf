// Stand-in for the Facebook SDK's sign-in: the answer to a profile request.
package com.facebook;

public class GraphResponse {
}

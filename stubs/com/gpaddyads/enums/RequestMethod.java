// Stand-in for the maker's REST helper library: HTTP method.
package com.gpaddyads.enums;

public enum RequestMethod {
    GET, POST
}

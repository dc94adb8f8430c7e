// Stand-in for the JExpress runtime's constants interface; nothing in it is read.
package com.valbeza.JExpress;

public interface JExpressConstants {
}

/*
 * A JNA structure holding a native buffer pointer and its size, with getFieldOrder fixing the
 * layout as buf, then bufsize.
 */
package com.tallarix.abekas.ogp.server.internal.wrapper.structs;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ReturnString extends Structure {
    public Pointer buf;
    public int bufsize;

    protected List getFieldOrder() {
        return Arrays.asList("buf", "bufsize");
    }
}

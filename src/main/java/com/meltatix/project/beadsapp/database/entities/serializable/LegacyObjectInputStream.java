package com.meltatix.project.beadsapp.database.entities.serializable;

import com.meltatix.project.beadsapp.database.entities.serializable.previousVersions.LegacyBeadColor;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

// Reads scheme data written by older versions: every stored app class (the old bead colour,
// three int components) is read as LegacyBeadColor, an array of it as LegacyBeadColor[];
// other arrays keep their own descriptor.
public class LegacyObjectInputStream extends ObjectInputStream {

    public LegacyObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass descriptor = super.readClassDescriptor();
        if (descriptor.getName().startsWith("[L") && !descriptor.getName().startsWith("[Ljava.")) {
            return ObjectStreamClass.lookup(LegacyBeadColor[].class);
        }
        if (!descriptor.getName().startsWith("java.") && !descriptor.getName().startsWith("[")) {
            return ObjectStreamClass.lookup(LegacyBeadColor.class);
        }
        return descriptor;
    }
}

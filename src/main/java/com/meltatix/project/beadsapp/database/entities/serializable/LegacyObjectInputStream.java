package com.meltatix.project.beadsapp.database.entities.serializable;

import com.meltatix.project.beadsapp.database.entities.serializable.previousVersions.LegacyBeadColor;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

// Reads scheme data written by older versions: every stored app class (the old bead colour,
// three int components) is read as LegacyBeadColor.
public class LegacyObjectInputStream extends ObjectInputStream {

    public LegacyObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass descriptor = super.readClassDescriptor();
        if (!descriptor.getName().startsWith("java.")) {
            return ObjectStreamClass.lookup(LegacyBeadColor.class);
        }
        return descriptor;
    }
}

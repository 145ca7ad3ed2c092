package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Collects save data in memory in the form DataInputStream reads back: writeInt is readInt,
 * write(String) is readUTF.
 */
public final class SaveWriter {

   private ByteArrayOutputStream bytes;

   private DataOutputStream out;

   public SaveWriter() {
      this.bytes = new ByteArrayOutputStream();
      this.out = new DataOutputStream( this.bytes );
   }

   public final void writeInt( int value ) {
      try {
         this.out.writeInt( value );
      } catch ( IOException e ) {
         // On a write error Hooks.onError is called and the value is skipped. Writing goes on with
         // the next call.
         Hooks.onError();
      }
   }

   public final void write( String value ) {
      try {
         // writeUTF stores modified UTF-8 behind a two-byte length, so a string over 65535 encoded
         // bytes fails.
         this.out.writeUTF( value );
      } catch ( IOException e ) {
         Hooks.onError();
      }
   }

   public final byte[] toByteArray() {
      return this.bytes.toByteArray();
   }
}

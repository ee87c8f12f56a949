/*
 * Holds one event: a transport name, an optional code, an encoded payload, two timestamps and a
 * string metadata map. The metadata getters turn a missing key into an empty string or zero.
 * toBuilder copies the fields into a new EventBuilder with its own copy of the map. equals,
 * hashCode and toString cover all six fields, and code is the only field compared null-safely.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class EventInternal {
   public final String transportName;
   public final Integer code;
   public final EncodedPayload encodedPayload;
   public final long eventMillis;
   public final long uptimeMillis;
   public final Map<String, String> autoMetadata;

   public EventInternal(String transportName, Integer code, EncodedPayload encodedPayload, long eventMillis, long uptimeMillis, HashMap<String, String> autoMetadata) {
      this.transportName = transportName;
      this.code = code;
      this.encodedPayload = encodedPayload;
      this.eventMillis = eventMillis;
      this.uptimeMillis = uptimeMillis;
      this.autoMetadata = autoMetadata;
   }

   public final String getMetadata(String key) {
      String value = (String)this.autoMetadata.get(key);
      return value == null ? "" : value;
   }

   public final int getMetadataInt(String key) {
      String value = (String)this.autoMetadata.get(key);
      // Integer.valueOf parses the stored text, so "12" gives 12 while a non-numeric value throws
      // NumberFormatException.
      return value == null ? 0 : Integer.valueOf(value);
   }

   public final EventBuilder toBuilder() {
      EventBuilder eventBuilder = new EventBuilder();
      String transportNameValue = this.transportName;
      if (transportNameValue == null) {
         // If nullPointer returns instead of throwing, the caller gets null rather than a partly
         // filled builder; the same applies to a null payload below.
         StringUtils.nullPointer("Null transportName");
         return null;
      } else {
         eventBuilder.transportName = transportNameValue;
         eventBuilder.code = this.code;
         EncodedPayload encodedPayload_value = this.encodedPayload;
         if (encodedPayload_value == null) {
            StringUtils.nullPointer("Null encodedPayload");
            return null;
         } else {
            eventBuilder.encodedPayload = encodedPayload_value;
            eventBuilder.eventMillis = this.eventMillis;
            eventBuilder.uptimeMillis = this.uptimeMillis;
            // The builder gets its own HashMap copy, so edits made through it do not change this
            // event's metadata.
            eventBuilder.autoMetadata = new HashMap(this.autoMetadata);
            return eventBuilder;
         }
      }
   }

   @Override
   public final boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (o instanceof EventInternal) {
         EventInternal other = (EventInternal)o;
         // transportName, encodedPayload and autoMetadata are dereferenced directly and must be
         // non-null here.
         if (this.transportName.equals(other.transportName)) {
            Integer otherCode = other.code;
            Integer ownCode = this.code;
            if ((ownCode == null ? otherCode == null : ownCode.equals(otherCode)) && this.encodedPayload.equals(other.encodedPayload) && this.eventMillis == other.eventMillis && this.uptimeMillis == other.uptimeMillis && this.autoMetadata.equals(other.autoMetadata)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Each field is folded in by multiplying by 1000003 and then XORing. A long is reduced to
      // int by XORing its high and low halves; e.g. x = 2^32 + 1 gives x >>> 32 = 1, x ^ 1 = 2^32,
      // which casts to 0.
      int h = 1;
      h *= 1000003;
      h ^= this.transportName.hashCode();
      h *= 1000003;
      Integer codeValue = this.code;
      h ^= codeValue == null ? 0 : codeValue.hashCode();
      h *= 1000003;
      h ^= this.encodedPayload.hashCode();
      h *= 1000003;
      long x = this.eventMillis;
      h ^= (int)(x ^ x >>> 32);
      h *= 1000003;
      x = this.uptimeMillis;
      h ^= (int)(x ^ x >>> 32);
      return h * 1000003 ^ this.autoMetadata.hashCode();
   }

   @Override
   public final String toString() {
      String name = this.transportName;
      String codeText = String.valueOf(this.code);
      String payloadText = String.valueOf(this.encodedPayload);
      long eventMs = this.eventMillis;
      long uptimeMs = this.uptimeMillis;
      String metadataText = String.valueOf(this.autoMetadata);
      // The initial capacity adds a fixed 77 to the lengths of the four string parts; it is only a
      // sizing hint, and StringBuilder grows if the text is longer.
      return (new StringBuilder((77 + name.length()) + codeText.length() + payloadText.length() + metadataText.length())).append("EventInternal{transportName=").append(name).append(", code=").append(codeText).append(", encodedPayload=").append(payloadText).append(", eventMillis=").append(eventMs).append(", uptimeMillis=").append(uptimeMs).append(", autoMetadata=").append(metadataText).append("}").toString();
   }
}

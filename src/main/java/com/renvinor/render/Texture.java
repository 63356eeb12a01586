/*
 * Uploads one image and its mip levels, described by a TextureData, into an OpenGL ES texture
 * object and frees it again. upload creates the GL name on its first call and binds it. It sends
 * each stored level through ETC1Util for ETC1 data or through glTexImage2D for RGB, RGBA and
 * luminance bytes, and adds up the byte size. It then sets filters and wrap modes from the texture
 * params. upload and delete must run where the given GL context is current.
 */
package com.renvinor.render;

import android.annotation.TargetApi;
import android.opengl.ETC1Util;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

@TargetApi(8)
public final class Texture {

  /**
   * -1 means no GL texture name yet; Model checks this before binding.
   */
  int glId = -1;
  private TextureData data = null;
  /**
   * Sum of the stored bytes of all levels after the last upload, 0 after delete.
   */
  public int byteSize = 0;

  public Texture(final TextureData data) {
    this.data = data;
  }

  /**
   * MIRROR is mapped to repeat, the same as REPEAT; only CLAMP gives clamp-to-edge.
   */
  private static int wrapToGl(final WrapMode wrapMode) {
    int wrap;
    switch(wrapMode) {
      case CLAMP:
        wrap = GL10.GL_CLAMP_TO_EDGE;
        break;
      case REPEAT:
      case MIRROR:
      default:
        wrap = GL10.GL_REPEAT;
        break;
    }
    return wrap;
  }

  public final void upload(final GL10 gl) {
    int internalFormat;
    int format;
    int type;
    // Reusing an existing name means a second upload replaces the levels of the same texture
    // object rather than allocating another one.
    if (glId == -1) {
      final int textures[] = new int[1];
      gl.glGenTextures(1, textures, 0);
      glId = textures[0];
    }
    gl.glBindTexture(GL10.GL_TEXTURE_2D, glId);
    // Level 0 is the full image; level n is the nth mip.
    final TextureData textureData = data;
    ByteString bb;
    byteSize = 0;
    for (int level = 0; level < textureData.getDataCount(); level++) {
      bb = textureData.getData(level);
      switch(textureData.getFormat()) {
        case ETC1:
          internalFormat = 0;
          format = 0;
          type = 0;
          try {
            // ETC1 levels are loaded right here, so bb is cleared to skip the raw upload below;
            // the format locals are set only to satisfy definite assignment. An IOException from
            // the stream becomes an unchecked exception.
            final ETC1Util.ETC1Texture etc1Texture = ETC1Util.createTexture(bb.newInput());
            ETC1Util.loadTexture(GL10.GL_TEXTURE_2D,
                    level,
                    0, /* border*/
                    GL10.GL_RGB,
                    GL10.GL_UNSIGNED_SHORT_5_6_5,
                    etc1Texture);
          } catch (IOException e) {
            throw new RuntimeException("Failed to load ETC1 texture");
          }
          bb = null;
          break;
        case RGB8:
          internalFormat = format = GL10.GL_RGB;
          type = GL10.GL_UNSIGNED_BYTE;
          break;
        case RGBA8:
          internalFormat = format = GL10.GL_RGBA;
          type = GL10.GL_UNSIGNED_BYTE;
          break;
        case LUMINANCE8:
          internalFormat = format = GL10.GL_LUMINANCE;
          type = GL10.GL_UNSIGNED_BYTE;
          break;
        default:
          // Any other format, such as the default JPEG, stops the upload with an exception.
          throw new RuntimeException("Unsupported texture format (PVRTC?)");
      }
      if (bb != null) {
        // The bytes are copied from the ByteString into a direct, native-order buffer and rewound
        // to position 0 before GL reads them.
        final ByteBuffer bd = ByteBuffer.allocateDirect(bb.size());
        bd.order(ByteOrder.nativeOrder());
        bd.put(bb.asReadOnlyByteBuffer());
        bd.position(0);
        // Each level halves the size but never goes below 1: a 256x64 image at level 7 gives 2x1,
        // since 256>>7 is 2 and 64>>7 is 0, raised to 1.
        int width = Math.max(1, textureData.getWidth() >> level);
        int height = Math.max(1, textureData.getHeight() >> level);
        // An empty level is not sent to GL, but it is still counted, as zero bytes, below.
        if (bb.size() > 0) {
          gl.glTexImage2D(GL10.GL_TEXTURE_2D,
                  level,
                  internalFormat,
                  width,
                  height,
                  0,
                  format,
                  type,
                  bd);
        }
      }
      // Counts the stored bytes, so ETC1 levels add their compressed size.
      byteSize += textureData.getData(level).size();
    }
    boolean fullMipmaps = false;
    // Full mip chain test: for a 256x256 image, dim<<1 is 512, which is 1<<9, so exactly 9 levels
    // (256 down to 1) count as full; 8 or 10 do not. The larger side decides, so 256x64 also needs
    // 9 levels.
    if (data.getDataCount() > 1) {
      int dim = Math.max(data.getWidth(), data.getHeight());
      if ((dim << 1) == (1 << data.getDataCount())) {
        fullMipmaps = true;
      }
    }
    final TextureParams textureParams = data.getParams();
    // Mipmapped min filters are chosen only with a full chain; without one, GL would treat the
    // texture as incomplete.
    switch (textureParams.getFilter()) {
      case NEAREST:
        gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER,
                fullMipmaps ? GL10.GL_NEAREST_MIPMAP_NEAREST : GL10.GL_NEAREST);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_NEAREST);
        break;
      // Without a full chain, TRILINEAR falls through to the BILINEAR settings.
      case TRILINEAR:
        if (fullMipmaps) {
          gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                  GL10.GL_TEXTURE_MIN_FILTER,
                  GL10.GL_LINEAR_MIPMAP_LINEAR);
          gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                  GL10.GL_TEXTURE_MAG_FILTER,
                  GL10.GL_LINEAR);
          break;
        }
        // else reverts to bilinear filtering
      case BILINEAR:
        gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        break;
      default:
        break;
    }
    gl.glTexParameterx(GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_WRAP_S,
            wrapToGl(textureParams.getWrapS()));
    gl.glTexParameterx(GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_WRAP_T,
            wrapToGl(textureParams.getWrapT()));
  }

  public final boolean isUploaded() {
    return glId != -1;
  }

  /**
   * A second call finds glId at -1 and only clears the fields again. After delete the texture
   * holds no data and isUploaded returns false.
   */
  public final void delete(final GL10 gl) {
    if (glId != -1) {
      gl.glDeleteTextures(1, new int[]{glId}, 0);
    }
    data = null;
    glId = -1;
    byteSize = 0;
  }
}

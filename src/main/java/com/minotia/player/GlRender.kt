/*
 * Draws planar YUV 4:2:0 frames on a GLSurfaceView and supports pan and zoom by moving and
 * resizing the GL viewport instead of the geometry. setYUVData stores the three planes, and each
 * onDrawFrame uploads them into three luminance textures that the fragment shader turns into RGB
 * on one full-screen quad. The pan and zoom methods change bottomX/bottomY (the viewport origin)
 * and topX/topY (the viewport width and height), and onDrawFrame and onSurfaceChanged pass them to
 * glViewport. The GL callbacks run on GLSurfaceView's render thread.
 */
package com.minotia.player

import android.graphics.Point
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GlRender : GLSurfaceView.Renderer {

    /**
     * Passes both coordinates through unchanged; all scaling comes from the viewport, not from the
     * vertices.
     */
    val vertex: String = "" +
            "attribute vec4 v_Position;\n" + //顶点坐标
            "attribute vec2 f_Position;\n" + //纹理坐标
            "varying vec2 ft_Position;\n" + //变换后的纹理坐标
            "void main() {\n" +
            "    ft_Position = f_Position;\n" +
            "    gl_Position = v_Position;\n" +  //这个是内置变量,固定写法
            "}"

    /**
     * Each plane is a luminance texture, so .x is the byte scaled to 0..1; subtracting 0.5 centres
     * chroma on zero before the fixed YUV-to-RGB matrix is applied.
     */
    val fragment: String = "" +
            "precision mediump float;\n" +
            "varying vec2 ft_Position;\n" +
            "uniform sampler2D sampler_y;\n" +
            "uniform sampler2D sampler_u;\n" +
            "uniform sampler2D sampler_v;\n" +
            "void main() {\n" +
            "   float y,u,v;\n" +
            "   y = texture2D(sampler_y,ft_Position).x;\n" +
            "   u = texture2D(sampler_u,ft_Position).x - 0.5;\n" +
            "   v = texture2D(sampler_v,ft_Position).x - 0.5;\n" +
            "\n" +
            "   vec3 rgb;\n" +
            "   rgb.r = y + 1.403 * v;\n" +
            "   rgb.g = y - 0.344 * u - 0.714 * v;\n" +
            "   rgb.b = y + 1.770 * u;\n" +
            "\n" +
            "   gl_FragColor = vec4(rgb,1);\n" +
            "}"

    /**
     * Texture ids for the Y, U and V planes, in that order, matching texture units 0, 1 and 2 in
     * onDrawFrame.
     */
    val samplers = IntArray(3)

    private var yuv_width = 0
    private var yuv_height = 0

    private var y: ByteBuffer? = null
    private var u: ByteBuffer? = null
    private var v: ByteBuffer? = null

    /**
     * The order top-left, bottom-left, top-right, bottom-right lets GL_TRIANGLE_STRIP draw the
     * quad as two triangles.
     */
    var vertexData = floatArrayOf( // 顶点坐标
        -1f, 1f,    // 左上角
        -1f, -1f,   // 左下角
        1f, 1f,     // 右上角
        1f, -1f     // 右下角
    )

    /**
     * t = 0 is paired with the top vertices, so the first row of each plane appears at the top of
     * the screen.
     */
    var textureData = floatArrayOf( // 纹理坐标
        0f, 0f,
        0f, 1f,
        1f, 0f,
        1f, 1f
    )

    /**
     * Four bytes per float and native byte order, as GL expects for client-side vertex arrays.
     */
    private val vertexBuffer: FloatBuffer = ByteBuffer.allocateDirect(vertexData.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(vertexData)

    /**
     * put() leaves the position at the end, and glVertexAttribPointer reads from the current
     * position, so it must be rewound; property initializers and init blocks run in declaration
     * order, so the buffer exists here.
     */
    init {
        vertexBuffer.position(0)
    }

    private val textureBuffer: FloatBuffer = ByteBuffer.allocateDirect(textureData.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(textureData)

    init {
        textureBuffer.position(0)
    }

    var vPosition = 0
    var fPosition = 0
    var sampler_y = 0
    var sampler_u = 0
    var sampler_v = 0

    var program = 0;

    var mWidth = 0
    var mHeight = 0

    /**
     * topX/topY are the viewport's width and height and bottomX/bottomY its lower-left origin, in
     * pixels; zero width or height means no zoom state yet.
     */
    var topX = 0
    var bottomX = 0
    var topY =0
    var bottomY = 0
    var scale = 0f
    lateinit var center: Point;
    var initial = true

    /**
     * Stores the zoom centre and, on first use, seeds the viewport size with the surface size so
     * zooming starts from full screen; it must run before a zoom-in, which reads the lateinit
     * center.
     */
    fun calMargin(value: Point) {
        center = value
        if (topX == 0 && topY == 0) {
            topX = mWidth
            topY = mHeight
        }
    }

    /**
     * Pans by three pixels per unit of movement and clamps bottomX to [mWidth - topX, 0], so the
     * enlarged viewport always covers the screen horizontally.
     */
    fun moveX(xMove: Float) {

        val nowMove = (xMove * 3).toInt()
        if (nowMove > 0) {
            if (bottomX + nowMove > 0) {
                bottomX = 0
            } else {
                bottomX += nowMove
            }
        } else {
            // Example: mWidth 1000, topX 1500, bottomX -400, xMove -50 gives nowMove -150; 1000 -
            // (-550) = 1550 > 1500, so bottomX stops at -500.
            if (mWidth - (bottomX + nowMove) > topX) {
                bottomX = mWidth - topX
            } else {
                bottomX += nowMove
            }
        }
    }

    /**
     * Positive movement lowers bottomY, the opposite sign to moveX, and bottomY stays within
     * [mHeight - topY, 0].
     */
    fun moveY(yMove: Float) {
        val nowMove = (yMove * 3).toInt()

        if (nowMove > 0) {
            if (mHeight - (bottomY - nowMove) > topY) {
                bottomY = mHeight - topY
            } else {
                bottomY -= nowMove
            }
        } else {
            if (bottomY - nowMove > 0) {
                bottomY = 0
            } else {
                bottomY -= nowMove
            }
        }
    }

    /**
     * Positive xScale zooms in about center, negative zooms out; in both cases the viewport is
     * kept covering the whole surface.
     */
    fun scaleAndTranslate(xScale: Float) {
        scale += xScale
        initial = false
        if (xScale > 0) {
            var newTopX = (topX * (1 + xScale)).toInt()
            var newTopY = (topY * (1 + xScale)).toInt()
            // Caps zoom-in at a viewport area of three times the surface area.
            if (newTopX * newTopY >= mWidth * mHeight * 3) {
                return
            }
            // Moves the origin away from the centre by xScale times its distance, so the point
            // under center stays put; center.y is flipped against mHeight because glViewport
            // counts y from the bottom. Example: bottomX 0, center.x 500, xScale 0.1 gives bottomX
            // -50 and width 1100.
            val newBottomX = bottomX - (xScale * (center.x - bottomX)).toInt()
            val newBottomY = bottomY - (xScale * (mHeight - center.y - bottomY)).toInt()
            if (newBottomX > 0) {
                bottomX = 0
            } else {
                bottomX = newBottomX
            }

            if (newBottomY > 0) {
                bottomY = 0
            } else {
                bottomY = newBottomY
            }

            // A non-negative gap means the right edge no longer reaches the surface edge; the
            // viewport is then adjusted by the gap, or reset to origin 0 and full width when the
            // origin would turn positive.
            val leftXSpace = mWidth - bottomX - newTopX
            if (leftXSpace >= 0) {
                newTopX = mWidth - bottomX
                if (bottomX + leftXSpace < 0) {
                    bottomX += leftXSpace
                    newTopX += leftXSpace
                } else {
                    bottomX = 0
                    newTopX = mWidth
                }
            }
            val leftYSpace = mHeight - bottomY - newTopY
            if (leftYSpace >= 0) {
                if ((bottomY + leftYSpace) < 0) {
                    bottomY += leftYSpace
                    newTopY += leftYSpace
                } else {
                    bottomY = 0
                    newTopY = mHeight
                }
            }
            topY = newTopY
            topX = newTopX
        } else {
            // Zoom-out only applies while the viewport is larger than the surface on both axes;
            // otherwise, or when the shrunk width would drop below the surface, everything resets
            // to full screen.
            if (topX > mWidth && topY > mHeight) {
                val newTopX = topX - (topX * (- xScale)).toInt()
                val newTopY = topY - (topY * (- xScale)).toInt()
                if (newTopX < mWidth) {
                    bottomX = 0
                    bottomY = 0
                    topX = mWidth
                    topY = mHeight
                    initial = true
                    scale = 0f
                    return
                }
                // The denominator is topX - mWidth, the total overflow, so the shrink is shared
                // between the two sides in proportion to their overflow. Example: mWidth 1000,
                // topX 1500, bottomX -200, newTopX 1350 gives bottomX -200 + 200*150/500 = -140,
                // leaving 140 and 210 pixels of overflow.
                bottomX += (- bottomX) * (topX - newTopX) / ((- bottomX) + (topX - mWidth + bottomX))
                topX = newTopX
                bottomY += (- bottomY) * (topY - newTopY) / ((topY - mHeight + bottomY) + (- bottomY))
                topY = newTopY
            } else {
                topX = mWidth
                topY = mHeight
                initial = true
                scale = 0f
            }
        }
    }

    /**
     * Compile status is not queried; a handle is returned regardless of whether compilation
     * succeeded.
     */
    fun loadShader(shaderType: Int, code: String): Int {
        val shader = GLES20.glCreateShader(shaderType)
        GLES20.glShaderSource(shader, code)
        GLES20.glCompileShader(shader)
        return shader
    }

    /**
     * The attribute and uniform locations looked up here are cached for onDrawFrame; each texture
     * gets edge clamping and linear filtering once, since these parameters stay with the texture
     * object.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        program = createProgram()
        vPosition = GLES20.glGetAttribLocation(program, "v_Position")
        fPosition = GLES20.glGetAttribLocation(program, "f_Position")
        sampler_y = GLES20.glGetUniformLocation(program, "sampler_y")
        sampler_u = GLES20.glGetUniformLocation(program, "sampler_u")
        sampler_v = GLES20.glGetUniformLocation(program, "sampler_v")

        GLES20.glGenTextures(3, samplers, 0)
        // Plane rows are tightly packed, whatever their width (854 or its half, 427).
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        for (sampler in samplers) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sampler)

            //环绕（超出纹理坐标范围）：（s==x t==y r==z）; clamping keeps sizes such as 1280x720,
            // which are not powers of two, complete on ES 2.0.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)

            //过滤（纹理像素映射到坐标点）：（缩小、放大：GL_LINEAR线性）
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        }
    }

    /**
     * Returns 0 when a shader handle is 0, when glCreateProgram fails or when linking fails.
     */
    private fun createProgram(): Int {
        val vShader = loadShader(GLES20.GL_VERTEX_SHADER, vertex)
        if (vShader == 0) {
            return 0
        }
        val fShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment)
        if (fShader == 0) {
            return 0
        }
        var program = GLES20.glCreateProgram() //创建一个OpenGLES program
        if (program != 0) {
            GLES20.glAttachShader(program, vShader) //将顶点着色器加入到程序
            GLES20.glAttachShader(program, fShader) //将片元着色器加入到程序中
            GLES20.glLinkProgram(program) //连接到着色器程序
            val linkStatus = IntArray(1)
            //获取program的链接情况，链接失败则删除程序
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        GLES20.glUseProgram(program); //使用程序

        GLES20.glEnableVertexAttribArray(vPosition);
        // A stride of 8 bytes is two 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);

        GLES20.glEnableVertexAttribArray(fPosition);
        GLES20.glVertexAttribPointer(fPosition, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);

        // Without zoom state the viewport set in onSurfaceChanged is left as it is.
        if (topX != 0 && topY != 0) {
            GLES20.glViewport(bottomX, bottomY, topX, topY)
        }

        // Until setYUVData has supplied a positive size, nothing but the clear is drawn.
        if (yuv_width > 0 && yuv_height > 0) {
            y?.let {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0)//激活纹理单元0
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, samplers[0])//绑定要操作的纹理
                // The Y plane must hold at least yuv_width * yuv_height bytes.
                GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_LUMINANCE,
                    yuv_width,
                    yuv_height,
                    0,
                    GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE,
                    it
                )
                GLES20.glUniform1i(sampler_y, 0)//采样器对应纹理单元0
            }


            u?.let {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, samplers[1])
                // Chroma planes are half the size in each dimension, e.g. 640x360 for a 1280x720
                // frame.
                GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_LUMINANCE,
                    yuv_width / 2,
                    yuv_height / 2,
                    0,
                    GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE,
                    it
                )
                GLES20.glUniform1i(sampler_u, 1)
            }

            v?.let {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, samplers[2])
                GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_LUMINANCE,
                    yuv_width / 2,
                    yuv_height / 2,
                    0,
                    GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE,
                    it
                )
                GLES20.glUniform1i(sampler_v, 2)
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4) // 使用绘制命令，三角形，总共绘制4个顶点
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)//渲染结束后解绑
            // clear() only resets position and limit and leaves the bytes intact, so the same
            // frame is uploaded again on the next draw until setYUVData replaces it.
            y?.clear()
            u?.clear()
            v?.clear()
            GLES20.glDisableVertexAttribArray(vPosition);
            GLES20.glDisableVertexAttribArray(fPosition);
        }


    }

    /**
     * ByteBuffer.wrap shares the given arrays, so the caller's arrays are what gets uploaded at
     * draw time.
     */
    fun setYUVData(width: Int, height: Int, y:ByteArray, u:ByteArray, v:ByteArray) {
        yuv_width = width
        yuv_height = height
        this.y = ByteBuffer.wrap(y)
        this.u = ByteBuffer.wrap(u)
        this.v = ByteBuffer.wrap(v)
    }

    /**
     * Before any zoom the new size is simply recorded; afterwards the zoom rectangle is scaled by
     * the change in size.
     */
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        if (topX == 0 || topY == 0) {
            mWidth = width
            mHeight = height
            GLES20.glViewport(0, 0, width, height)
            return
        }
        // Example: width going from 1000 to 2000 gives scaleX 2, so topX 1500 becomes 3000 and
        // bottomX -200 becomes -400.
        val scaleX = width * 1.0f / mWidth
        val scaleY = height * 1.0f / mHeight
        topX = (topX * scaleX).toInt()
        topY = (topY * scaleY).toInt()
        bottomX = (bottomX * scaleX).toInt()
        bottomY = (bottomY * scaleY).toInt()
        mWidth = width
        mHeight = height
        GLES20.glViewport(bottomX, bottomY, topX, topY)
    }
}

// Stand-in for the Matisse picker core (not served).
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}

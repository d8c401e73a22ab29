package com.xc.flutter.photo.flutter_photo_frame.activity

import androidx.fragment.app.FragmentActivity

class InputActivity : FragmentActivity()

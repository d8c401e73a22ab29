/*
 * Has no fields; an instance carries only its type.
 */
package com.xc.flutter.photo.flutter_photo_frame.event

class NatDetect

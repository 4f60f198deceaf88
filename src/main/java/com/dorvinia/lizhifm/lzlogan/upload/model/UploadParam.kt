/*
 * Pairs an upload request URL with its serialized JSON body.
 */
package com.dorvinia.lizhifm.lzlogan.upload.model

class UploadParam(val url: String, val paramJson: String)

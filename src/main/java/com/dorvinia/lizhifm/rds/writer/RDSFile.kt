package com.dorvinia.lizhifm.rds.writer

import java.io.File

/**
 * A cut event file and the note of how far its upload got.
 */
class RDSFile(val file: File, val saveInfo: File?)

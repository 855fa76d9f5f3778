package app.chunk

typealias ChunkInfo = subtitles.ChunkInfo

# Stand-in for the app's remote server (R.string.jsubitExteri = http://127.0.0.1:8765/).
# Serves the files of www/ beside this script for GET and POST alike (a POST body is ignored).
# Usage: python3 stubs/server/serve.py [port]   (or env PORT; default 8765)
import os
import sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "www")


class Handler(SimpleHTTPRequestHandler):
	def __init__(self, *args, **kwargs):
		super().__init__(*args, directory=ROOT, **kwargs)

	def do_POST(self):
		self.rfile.read(int(self.headers.get("Content-Length") or 0))
		self.do_GET()


if __name__ == "__main__":
	port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("PORT", "8765"))
	ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
